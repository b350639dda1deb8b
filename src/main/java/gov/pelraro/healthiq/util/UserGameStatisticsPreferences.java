/*
 * Stores a player's running game statistics in the private SharedPreferences file
 * USER_PLAYER_STATS_FILE. These are counters that are read, changed and written back, a last score
 * and difficulty, and a string set of earned achievements. Every write goes through commit, which
 * saves synchronously before returning, and its boolean result is not checked. Several keys are
 * written as string literals in both the getter and the incrementer or setter, so a key change has
 * to be made in both places.
 */
package gov.pelraro.healthiq.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class UserGameStatisticsPreferences {

    public static final String USER_PLAYER_STATS_FILE = "USER_PLAYER_STATS_FILE";

    public static final String LAST_GAME_SCORE = "LAST_GAME_SCORE";
    public static final String TOTAL_GAMES_PLAYED = "TOTAL_GAMES_PLAYED";
    public static final String NUMBER_OF_ACHIEVEMENTS = "NUMBER_OF_ACHIEVEMENTS";
    public static final String HIGHEST_SCORE = "HIGHEST_SCORE";
    public static final String FASTEST_ANSWER_TIME = "FASTEST_ANSWER_TIME";
    public static final String TOTAL_QUESTIONS_ANSWERED_CORRECT = "TOTAL_QUESTIONS_ANSWERED_CORRECT";
    public static final String ACHIEVEMENTS_EARNED = "ACHIEVEMENTS_EARNED";


    SharedPreferences userStatsPreferences;

    public UserGameStatisticsPreferences(Activity activity) {
        userStatsPreferences = activity.getSharedPreferences(USER_PLAYER_STATS_FILE, Context.MODE_PRIVATE);
    }

    public void addNewBieAchievementUnlocked() {
    }

    public void incrementTotalGamesPlayed() {
        // A missing value counts as 0, so the first call stores 1.
        int totalGamesPlayed = userStatsPreferences.getInt(TOTAL_GAMES_PLAYED, 0) + 1;
        userStatsPreferences.edit().putInt(TOTAL_GAMES_PLAYED, totalGamesPlayed).commit();
    }

    public void addTotalQuestionsAnsweredCorrect(int correctQuestions) {
        // Adds to the stored total: starting from 40 with correctQuestions 7 stores 47, and a
        // negative argument lowers the total.
        int totalCorrectQuestions = userStatsPreferences.getInt(TOTAL_QUESTIONS_ANSWERED_CORRECT, 0) + correctQuestions;
        userStatsPreferences.edit().putInt(TOTAL_QUESTIONS_ANSWERED_CORRECT, totalCorrectQuestions).commit();
    }

    public void addAchievementEarned(String achievement) {

        // The set returned by getStringSet must not be modified, so each branch builds the new
        // value in a fresh HashSet. Adding an achievement already present leaves the set unchanged
        // but still rewrites it.
        Set<String> achievementList = userStatsPreferences.getStringSet(ACHIEVEMENTS_EARNED, null);

        if (achievementList == null) {
            Set<String> newAchievementList = new HashSet<String>();
            newAchievementList.add(achievement);

            userStatsPreferences.edit().putStringSet(ACHIEVEMENTS_EARNED, newAchievementList).commit();
        } else {

            Set<String> newList = new HashSet<String>(achievementList);
            newList.add(achievement);

            userStatsPreferences.edit().putStringSet(ACHIEVEMENTS_EARNED, newList).commit();
        }
    }

    public boolean isAchievementEarned(String achievement) {

        // No saved set means nothing has been earned, so the result is false.
        Set<String> achievementList = userStatsPreferences.getStringSet(ACHIEVEMENTS_EARNED, null);

        if (achievementList != null) {
            return achievementList.contains(achievement);
        }
        return false;
    }

    public int getTotalGamesPlayed() {
        return userStatsPreferences.getInt(TOTAL_GAMES_PLAYED, 0);
    }

    public int getLastGameScore() {
        // -1 means no score has been saved yet.
        return userStatsPreferences.getInt(LAST_GAME_SCORE, -1);
    }

    public void setLastScore(int lastGameScore) {
        userStatsPreferences.edit().putInt(LAST_GAME_SCORE, lastGameScore).commit();
    }

    /**
     * Returns -1 until setLastDifficulty has stored a value under the same key.
     */
    public int getLastDifficulty() {
        return userStatsPreferences.getInt("LAST_DIFFICULTY_MAX_POINTS", -1);
    }

    public int getNumberOfScoresLessThan300() {
        // Returns -1 before the first increment, while incrementNumberOfScoresLessThan300 starts
        // from 0. The reported count therefore goes from -1 straight to 1 after one such game.
        return userStatsPreferences.getInt("NUMBER_OF_GAMES_WITH_LESS_THAN_300_SCORE", -1);
    }

    public int getNumberOfScoresGreaterThan2700() {
        // The key literal must match the one in incrementNumberOfScoresGreaterThan2700.
        return userStatsPreferences.getInt("NUMBER_OF_GAMES_WITH_MORE_THAN_2700_SCORE", -1);
    }

    public void setLastDifficulty(int lastDifficulty) {
        userStatsPreferences.edit().putInt("LAST_DIFFICULTY_MAX_POINTS", lastDifficulty).commit();
    }

    public void incrementNumberOfScoresLessThan300() {
        int number = userStatsPreferences.getInt("NUMBER_OF_GAMES_WITH_LESS_THAN_300_SCORE", 0);
        userStatsPreferences.edit().putInt("NUMBER_OF_GAMES_WITH_LESS_THAN_300_SCORE", number + 1).commit();
    }

    public void incrementNumberOfScoresGreaterThan2700() {
        int number = userStatsPreferences.getInt("NUMBER_OF_GAMES_WITH_MORE_THAN_2700_SCORE", 0);
        userStatsPreferences.edit().putInt("NUMBER_OF_GAMES_WITH_MORE_THAN_2700_SCORE", number + 1).commit();
    }
}
