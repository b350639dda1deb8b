/*
 * Drives SoloPlayResultsActivity under Robolectric with the extras the quiz screen sends, then
 * checks what the screen shows, saves and starts. Each test first seeds SharedPreferences files: a
 * signed-in email, the player's saved game as Base64 JSON in play_games_standin, and local stats
 * or flags. results() builds the screen and hooks a watcher on bonusTitle before start, so each
 * reward title lands in shown. It then idles the main looper until the screen settles. Assertions
 * read the views, the saved game back through the Games snapshot client, and raw leaderboard and
 * achievement values stored under "<email>/<key>".
 */
package gov.pelraro.healthiq;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;

import gov.pelraro.healthiq.dto.GameData;
import gov.pelraro.healthiq.util.StaticContentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoloPlayResultsActivityTest {

    /**
     * Account the tests sign in as; it also prefixes the keys cloud() and gameService() use in the
     * play_games_standin preferences.
     */
    private static final String EMAIL = "player@example.com";
    /**
     * Correct-answer timings for a game with no right answers.
     */
    private static final List<Integer> NONE = new ArrayList<>();
    private Application app;
    /**
     * Holds the controllers opened by results() or added by a test, so tearDown can destroy them.
     */
    private final List<ActivityController<SoloPlayResultsActivity>> screens = new ArrayList<>();
    /** Reward titles shown on the results screen, in order. */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the bubbles' timers.
        for (ActivityController<SoloPlayResultsActivity> screen : screens) {
            // Runs the rest of the lifecycle in order, so each kept activity gets onPause, onStop
            // and onDestroy before the next test.
            screen.pause().stop().destroy();
        }
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE; the activity gets the same file by the same name, so
        // writes here are what the code under test reads.
        return app.getSharedPreferences(name, 0);
    }

    private void signIn() {
        // Stores EMAIL under "email" in google_sign_in_standin; commit() writes at once, so a
        // screen built next sees the player as signed in.
        prefs("google_sign_in_standin").edit().putString("email", EMAIL).commit();
    }

    /** The player's saved game on the Play Games stand-in. */
    private void cloud(long games, long total, long correct, long highest, int fastest) {
        // GameData arguments go in the order games played, total points, correct answers, highest
        // score, fastest time, which is the order the assertions read them back.
        String json = new Gson().toJson(new GameData(games, total, correct, highest, fastest));
        // The save is the JSON in Base64, with NO_WRAP keeping it on one line, stored under the
        // snapshot name savedGame() opens; seeding it lets the screen add this game to the
        // existing totals.
        prefs("play_games_standin").edit().putString(EMAIL + "/snapshot/snapshotFilename",
                Base64.encodeToString(json.getBytes(), Base64.NO_WRAP)).commit();
    }

    private GameData savedGame(Activity a) throws Exception {
        // Opens the snapshot "snapshotFilename", passing false so a missing save is not created,
        // and reads all its bytes.
        byte[] data = Games.getSnapshotsClient(a, GoogleSignIn.getLastSignedInAccount(a))
                .open("snapshotFilename", false, 3).getResult().getData().getSnapshotContents().readFully();
        // new String(data) uses the platform charset, the same one json.getBytes() used in
        // cloud().
        return new Gson().fromJson(new String(data), GameData.class);
    }

    private Object gameService(String key) {
        // Returns null when nothing was written; leaderboard scores come back as Long and
        // achievement steps as Integer, which is why the tests compare 1950L but a plain 1.
        return prefs("play_games_standin").getAll().get(EMAIL + "/" + key);
    }

    private void idle() {
        // Advances the paused main looper's clock by ten seconds and runs every task due in that
        // span, so the screen's animations and posted work finish before any assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The extras the quiz screen sends to the results screen. */
    private Intent quizEnd(int score, int maxPoints, int streak, List<Integer> correctTimes, List<Integer> allTimes) {
        // Each list is copied into an ArrayList because putIntegerArrayListExtra takes only an
        // ArrayList<Integer>.
        return new Intent(app, SoloPlayResultsActivity.class)
                .putExtra("TOTAL_SCORE_SESSION", score).putExtra("CORRECT_ANSWERS_STREAK", streak)
                .putIntegerArrayListExtra("CORRECT_ANSWERS_TIMINGS", new ArrayList<>(correctTimes))
                .putIntegerArrayListExtra("ALL_ANSWERS_TIMINGS", new ArrayList<>(allTimes))
                .putExtra("MAX_POINTS", maxPoints).putExtra("DIFFICULTY_LEVEL_VALUE", "1");
    }

    /** Opens the results screen at the end of a quiz and lets it play out. */
    private SoloPlayResultsActivity results(int score, int maxPoints, int streak, List<Integer> correctTimes, List<Integer> allTimes) {
        // Only create() runs here, so the watcher on bonusTitle is in place before start and
        // resume, when the reward titles get set.
        ActivityController<SoloPlayResultsActivity> screen = Robolectric.buildActivity(SoloPlayResultsActivity.class,
                quizEnd(score, maxPoints, streak, correctTimes, allTimes)).create();
        screens.add(screen);
        // Drops the titles of any earlier screen in the same test, so each assert sees the rewards
        // of one game.
        shown.clear();
        ((TextView) screen.get().findViewById(R.id.bonusTitle)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Only non-empty titles are recorded, so setting the title to "" never adds an
                // entry.
                if (s.length() > 0) {
                    shown.add(s.toString());
                }
            }
        });
        // postCreate(null) means there is no saved state; visible() attaches the window so the
        // views get laid out.
        screen.start().postCreate(null).resume().visible();
        idle();
        return screen.get();
    }

    /** A game with the given score and correct answers that earns no bonus. */
    private SoloPlayResultsActivity plainGame(int score, int maxPoints, int totalTime) {
        // One correct answer at 20 s with streak 0 earns no bonus; the single all-answers timing
        // is the game's time, which the fastest-time test reads back.
        return results(score, maxPoints, 0, asList(20), asList(totalTime));
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void signedInGameShowsRewardsAndSavesThemToTheGameService() throws Exception {
        signIn();
        cloud(4, 900, 20, 700, 100);
        // Saved so far: 4 games, 900 points, 20 correct, highest 700, fastest 100. This game: 800
        // of 1,000, streak 3, five correct answers all under 10 s, three of them under 5 s.
        SoloPlayResultsActivity a = results(800, 1000, 3, asList(3, 3, 3, 8, 8), asList(3, 3, 3, 8, 8, 20, 20, 20, 20, 20));

        // Bonus titles come first, then the trophy, then the ribbon.
        assertEquals(asList("Five Stars", "Streak", "Hot Rod", "Speed Demon", "1,000 Points Trophy", "Orange Ribbon"), shown);
        // The bonuses raise 800 to 1,050, printed with a thousands separator.
        assertEquals("1,050 " + a.getString(R.string.POINTS), text(a, R.id.sessionPointsTxt));
        assertEquals(View.VISIBLE, visibility(a, R.id.resultsTrophy));
        // 900 + 1,050 = 1,950 passes 1,000, so the 1K trophy shows; the ribbon's "5" is the games
        // count including this one.
        assertEquals("1K", text(a, R.id.resultsTrophyText));
        assertEquals(View.VISIBLE, visibility(a, R.id.resultsRibbon));
        assertEquals("5", text(a, R.id.resultsRibbonText));
        assertEquals(View.VISIBLE, visibility(a, R.id.resultsButtonsContainer));

        // Traced: games 4 + 1 = 5, points 900 + 1,050 = 1,950, correct 20 + 5 = 25, highest
        // max(700, 1,050) = 1,050, and fastest stays 100. Comparing Gson JSON checks every field
        // without relying on GameData.equals.
        assertEquals(new Gson().toJson(new GameData(5, 1950, 25, 1050, 100)), new Gson().toJson(savedGame(a)));
        // The all-quizzes leaderboard gets the running total, and the top-quiz leaderboard gets
        // this game's 1,050.
        assertEquals(1950L, gameService("leaderboard/leaderboard_all_quizzes"));
        assertEquals(1050L, gameService("leaderboard/leaderboard_top_quiz"));
        assertEquals(1, gameService("achievement/achievement_public_health_nerd/steps"));
    }

    @Test
    public void eachResultsScreenMovesToTheNextHost() {
        int hosts = StaticContentUtil.getNumberOfHosts(StaticContentUtil.LANGUAGE_CONSTANT_ENGLISH);
        SharedPreferences user = prefs(HomeActivity.USER_PREFERENCES_FILE);
        // Starting two below the host count, three screens should step to the last host, wrap to 0
        // and then go to 1.
        user.edit().putInt("HOST_INDEX", hosts - 2).commit();
        for (int expected : new int[] {hosts - 1, 0, 1}) {
            // create() alone is enough, since the index advances during creation.
            Robolectric.buildActivity(SoloPlayResultsActivity.class, quizEnd(0, 1000, 0, NONE, asList(30))).create();
            assertEquals(expected, user.getInt("HOST_INDEX", -1));
        }
    }

    @Test
    public void playAgainOpensDifficultySelection() {
        SoloPlayResultsActivity a = plainGame(500, 1000, 60);
        a.findViewById(R.id.playNewGameBtn).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DifficultySelectionActivity.class.getName(), next.getComponent().getClassName());
        // The screen leaves FROM_RESULTS_TO_DIFFICULTY set in USER_PLAYER_STATS_FILE for the
        // difficulty screen.
        assertTrue(prefs("USER_PLAYER_STATS_FILE").getBoolean("FROM_RESULTS_TO_DIFFICULTY", false));
    }

    @Test
    public void homeButtonGoesHome() {
        SoloPlayResultsActivity a = plainGame(500, 1000, 60);
        a.findViewById(R.id.homeBtn).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // With CLEAR_TOP, a HomeActivity already in the task is reused and the activities above it
        // are finished.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void saveScoresSignsInAndSavesTheGame() throws Exception {
        // The player is not signed in and USER_CANCELED_SIGNIN is set, so the screen shows no
        // rewards and keeps saveScoresBtn visible until the player signs in.
        prefs(HomeActivity.USER_PREFERENCES_FILE).edit().putBoolean("USER_CANCELED_SIGNIN", true).commit();
        cloud(4, 400, 3, 400, 90);
        SoloPlayResultsActivity a = plainGame(500, 1000, 60);
        assertTrue(shown.isEmpty());
        View save = a.findViewById(R.id.saveScoresBtn);
        assertEquals(View.VISIBLE, save.getVisibility());

        save.performClick();
        Intent signIn = shadowOf(a).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.SIGN_IN", signIn.getAction());
        // The click starts the Google sign-in intent; receiveResult hands back RESULT_OK with the
        // account TestSupport builds, as onActivityResult would get it.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, TestSupport.signInAnswer(EMAIL, "Player"));
        idle();

        assertEquals(View.GONE, save.getVisibility());
        assertEquals(asList("Orange Ribbon"), shown);
        // Traced: games 4 + 1 = 5, points 400 + 500 = 900, correct 3 + 1 = 4, highest 500 over
        // 400, and fastest 60 beats 90.
        assertEquals(new Gson().toJson(new GameData(5, 900, 4, 500, 60)), new Gson().toJson(savedGame(a)));
    }

    @Test
    public void saveScoresWithANewAccountSavesTheGameAndShowsTheRewards() throws Exception {
        prefs(HomeActivity.USER_PREFERENCES_FILE).edit().putBoolean("USER_CANCELED_SIGNIN", true).commit();
        SoloPlayResultsActivity a = plainGame(500, 1000, 60);
        a.findViewById(R.id.saveScoresBtn).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                TestSupport.signInAnswer(EMAIL, "Player"));
        idle();

        // With no save in the cloud this is game 1, so the player gets the Red Ribbon and the save
        // starts from this game alone.
        assertEquals(asList("Red Ribbon"), shown);
        assertEquals(new Gson().toJson(new GameData(1, 500, 1, 500, 60)), new Gson().toJson(savedGame(a)));
        assertEquals(500L, gameService("leaderboard/leaderboard_all_quizzes"));
        assertEquals(1, gameService("achievement/achievement_public_health_nerd/steps"));
    }

    @Test
    public void aSaveReadAfterTheBeakerGivesTheRewardsOnceThoughTheScreenComesBack() throws Exception {
        cloud(4, 400, 3, 400, 90);
        ActivityController<SoloPlayResultsActivity> screen = Robolectric.buildActivity(SoloPlayResultsActivity.class,
                quizEnd(500, 1000, 0, asList(20), asList(60))).create().start();
        screens.add(screen);
        // Signed in only after onStart, so the save is read after the beaker fills, as on a slow
        // connection: the read of the next start gives the rewards.
        signIn();
        screen.postCreate(null).resume().visible();
        idle();
        // Two full stop and restart cycles run onStart twice more; a count of 5 and a single step
        // show the game was added once.
        for (int i = 0; i < 2; i++) {
            screen.pause().stop().restart().start().resume().visible();
            idle();
        }
        assertEquals(5, savedGame(screen.get()).getTotalGamesPlayed());
        assertEquals(1, gameService("achievement/achievement_public_health_nerd/steps"));
    }

    @Test
    public void flaggedCleanUpStartsWithTheButtons() {
        SharedPreferences database = prefs(HomeActivity.DATABASE_PREFS_FILE);
        database.edit().putBoolean(HomeActivity.CLEAN_NOT_USED_IMAGES_DIR, true).commit();
        plainGame(500, 1000, 60);

        // Robolectric only records started services, so the test runs onHandleIntent itself and
        // then checks that the flag was cleared.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CleanDataIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(CleanDataIntentService.class, service).create().get().onHandleIntent(service);
        assertFalse(database.getBoolean(HomeActivity.CLEAN_NOT_USED_IMAGES_DIR, true));
    }

    @Test
    public void bonusesGoByTheirThresholds() {
        signIn();
        cloud(20, 20000, 0, 0, 0);
        // 5 correct, all under 10 s, none under 5 s; streak 3.
        results(500, 1000, 3, asList(5, 5, 5, 9, 9), asList(5, 5, 5, 9, 9, 10, 10));
        // Five correct earn Five Stars, streak 3 earns Streak, and all correct under 10 s earn
        // Speed Demon; 5 s is not under 5 s, so there is no Hot Rod.
        assertEquals(asList("Five Stars", "Streak", "Speed Demon"), shown);
        // 4 correct, 3 under 5 s; streak 2.
        results(400, 1000, 2, asList(4, 4, 4, 10), asList(4, 4, 4, 10));
        // Three answers under 5 s earn Hot Rod alone: four correct miss Five Stars and streak 2
        // misses Streak.
        assertEquals(asList("Hot Rod"), shown);
        // All 10 correct, none under 10 s.
        List<Integer> slow = asList(10, 10, 10, 10, 10, 12, 12, 12, 12, 12);
        results(1000, 1000, 10, slow, slow);
        // 1,000 of 1,000 adds Perfect Score; answers of 10 s are not under 10, so there is no
        // Speed Demon.
        assertEquals(asList("Five Stars", "Perfect Score", "Streak"), shown);
        // Nothing right.
        SoloPlayResultsActivity a = results(0, 1000, 0, NONE, asList(30, 30));
        assertEquals(asList("Good Effort"), shown);
        // Good Effort alone lifts a score of 0 to 100.
        assertEquals("100 " + a.getString(R.string.POINTS), text(a, R.id.sessionPointsTxt));
    }

    @Test
    public void trophyGoesOnlyForReachingTheNextBand() {
        signIn();
        cloud(20, 900, 0, 0, 0);
        plainGame(100, 1000, 60);
        // 900 + 100 = 1,000 reaches the 1K band.
        assertEquals(asList("1,000 Points Trophy"), shown);
        // Already in the 1K band: no new trophy.
        plainGame(100, 1000, 60);
        assertTrue(shown.isEmpty());
        // A jump over a whole band (900 to 5,100) earns none.
        cloud(20, 900, 0, 0, 0);
        // Clears the local stats the earlier games wrote, so this game starts only from the
        // reseeded save.
        prefs("USER_PLAYER_STATS_FILE").edit().clear().commit();
        SoloPlayResultsActivity a = plainGame(4200, 3000, 60);
        assertTrue(shown.isEmpty());
        // With no trophy, resultsTrophy stays INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, visibility(a, R.id.resultsTrophy));
    }

    @Test
    public void fastestTimeKeepsTheBestUnlessAFixIsFlagged() throws Exception {
        signIn();
        cloud(20, 0, 0, 0, 50);
        SharedPreferences user = prefs(HomeActivity.USER_PREFERENCES_FILE);
        // Saved fastest 50 with FIX_FASTEST_SCORE set: the next game's 70 replaces 50 although it
        // is slower, and the flag goes back to false.
        user.edit().putBoolean("FIX_FASTEST_SCORE", true).commit();
        SoloPlayResultsActivity a = plainGame(100, 1000, 70);
        assertEquals(70, savedGame(a).getFastestTime());
        assertFalse(user.getBoolean("FIX_FASTEST_SCORE", true));

        // From here the best time wins: 80 is slower and 70 is kept.
        a = plainGame(100, 1000, 80);
        assertEquals(70, savedGame(a).getFastestTime());
        // A time of 0 is ignored, not taken as fastest.
        a = plainGame(100, 1000, 0);
        assertEquals(70, savedGame(a).getFastestTime());
        // 65 is faster, so it replaces 70.
        a = plainGame(100, 1000, 65);
        assertEquals(65, savedGame(a).getFastestTime());

        // A saved fastest of 0 counts as no time yet, so 120 is taken.
        cloud(20, 0, 0, 0, 0);
        prefs("USER_PLAYER_STATS_FILE").edit().clear().commit();
        a = plainGame(100, 1000, 120);
        assertEquals(120, savedGame(a).getFastestTime());
    }

    private boolean unlocked(String achievement) {
        // Boolean.TRUE.equals turns a missing key, read as null, into false.
        return Boolean.TRUE.equals(gameService("achievement/achievement_" + achievement + "/unlocked"));
    }

    @Test
    public void achievementsGoByTheirThresholds() {
        signIn();
        // Last game: 800 points at the easy level; 9 games and 29,000 points so far.
        SharedPreferences stats = prefs("USER_PLAYER_STATS_FILE");
        // These two keys seed the previous game: 800 of 1,000 points.
        stats.edit().putInt("LAST_GAME_SCORE", 800).putInt("LAST_DIFFICULTY_MAX_POINTS", 1000).commit();
        cloud(9, 29000, 0, 0, 0);
        // This game brings the totals to 10 games and 30,000 points, scoring 1,000 of 2,000.
        plainGame(1000, 2000, 60);
        assertTrue(unlocked("genius") && unlocked("loyalty") && unlocked("moving_up_the_ladder") && unlocked("fast_learner"));
        assertFalse(unlocked("exceptionally_gifted") || unlocked("einstein") || unlocked("newbie") || unlocked("most_improved") || unlocked("hot_mess"));
        assertEquals(1, gameService("achievement/achievement_public_health_nerd/steps"));

        // Clearing play_games_standin drops the unlocks, the steps and the save, so each phase
        // starts from none.
        prefs("play_games_standin").edit().clear().commit();
        stats.edit().clear().putInt("LAST_GAME_SCORE", 1000).putInt("LAST_DIFFICULTY_MAX_POINTS", 3000).commit();
        // 0 games so far and 77,299 + 2,701 = 80,000 points; the last game was 1,000 of 3,000.
        cloud(0, 77299, 0, 0, 0);
        plainGame(2701, 3000, 60);
        assertTrue(unlocked("einstein") && unlocked("newbie") && unlocked("most_improved") && unlocked("fast_learner"));
        assertFalse(unlocked("exceptionally_gifted") || unlocked("genius") || unlocked("moving_up_the_ladder"));
        assertEquals(1, gameService("achievement/achievement_a_plus_student/steps"));
        // 2,701 is over 2,700, so that local count goes to 1 and a_plus_student gets a step.
        assertEquals(1, stats.getInt("NUMBER_OF_GAMES_WITH_MORE_THAN_2700_SCORE", 0));

        prefs("play_games_standin").edit().clear().commit();
        stats.edit().clear().commit();
        // 30 + 1 = 31 games and 49,701 + 299 = 50,000 points.
        cloud(30, 49701, 0, 0, 0);
        plainGame(299, 1000, 60);
        assertTrue(unlocked("exceptionally_gifted") && unlocked("hot_mess"));
        assertEquals(1, gameService("achievement/achievement_epic_fail/steps"));
        // 299 is under 300: epic_fail gets a step, a_plus_student gets none, and 299 becomes
        // LAST_GAME_SCORE.
        assertNull(gameService("achievement/achievement_a_plus_student/steps"));
        assertEquals(1, stats.getInt("NUMBER_OF_GAMES_WITH_LESS_THAN_300_SCORE", 0));
        assertEquals(299, stats.getInt("LAST_GAME_SCORE", 0));
    }
}
