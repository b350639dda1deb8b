/*
 * Checks the game statistics store: on a fresh activity its counters report -1 and the
 * games-played total reports 0. Increments and achievements written through one instance are then
 * read back by a second instance and straight from the underlying SharedPreferences file.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import gov.pelraro.healthiq.util.UserGameStatisticsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserGameStatisticsPreferencesTest {

    @Test
    public void countersStartUnsetAndCountUpInTheStatsFile() {
        // The activity is only built, not started; it serves as the Context that owns the
        // preferences file.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        UserGameStatisticsPreferences stats = new UserGameStatisticsPreferences(activity);
        assertEquals(-1, stats.getLastGameScore());
        assertEquals(-1, stats.getLastDifficulty());
        assertEquals(-1, stats.getNumberOfScoresLessThan300());
        assertEquals(-1, stats.getNumberOfScoresGreaterThan2700());
        assertEquals(0, stats.getTotalGamesPlayed());
        assertFalse(stats.isAchievementEarned("Newbie"));

        // Although unset counters read -1, one increment must give 1: the two calls here are
        // expected to read back as 2.
        stats.incrementNumberOfScoresLessThan300();
        stats.incrementNumberOfScoresLessThan300();
        stats.incrementNumberOfScoresGreaterThan2700();
        stats.incrementTotalGamesPlayed();
        stats.incrementTotalGamesPlayed();
        stats.addTotalQuestionsAnsweredCorrect(7);
        stats.addTotalQuestionsAnsweredCorrect(3);
        stats.addAchievementEarned("Newbie");
        stats.addAchievementEarned("Loyalty");
        stats.addAchievementEarned("Newbie");

        // A fresh instance over the same activity shows the values outlive the object that wrote
        // them.
        UserGameStatisticsPreferences reread = new UserGameStatisticsPreferences(activity);
        assertEquals(2, reread.getNumberOfScoresLessThan300());
        assertEquals(1, reread.getNumberOfScoresGreaterThan2700());
        assertEquals(2, reread.getTotalGamesPlayed());
        assertTrue(reread.isAchievementEarned("Newbie") && reread.isAchievementEarned("Loyalty"));
        assertFalse(reread.isAchievementEarned("Einstein"));
        // Mode 0 is MODE_PRIVATE; 10 is the sum 7 + 3.
        SharedPreferences file = activity.getSharedPreferences(UserGameStatisticsPreferences.USER_PLAYER_STATS_FILE, 0);
        assertEquals(10, file.getInt(UserGameStatisticsPreferences.TOTAL_QUESTIONS_ANSWERED_CORRECT, 0));
        // Newbie was added twice but counts once, so the set holds 2.
        assertEquals(2, file.getStringSet(UserGameStatisticsPreferences.ACHIEVEMENTS_EARNED, null).size());
    }
}
