/*
 * Exercises the home screen through Robolectric. The first start loads 30 bundled questions and
 * six images and shows the promo dialog once. Sign-in reads a saved game into points, trophy and
 * ribbon, and the stats, achievements and leaderboard buttons behave differently signed in and
 * out. Share and logo send the expected intents, and the rate dialog appears on multiples of five
 * games and records the choice. Further tests cover the Spanish question reload, the spinner's
 * hide flag, the fastest-score fix flag on a version change, and host and bonus lookups.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import gov.pelraro.healthiq.database.DBHelper;
import gov.pelraro.healthiq.dto.GameData;
import gov.pelraro.healthiq.util.StaticContentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.util.Base64;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    static final String EMAIL = "pat@example.org";
    /**
     * Saved so that the Spanish test cannot leave its default locale to later tests.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        // The first start's question and image tasks run at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs(String file) {
        return app().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** Puts a saved game for EMAIL in the game-service stand-in. */
    static void seedSave(long games, long totalScore, long correct, long highest, int fastest) {
        // GameData takes games played, total score, correct answers, highest score and fastest
        // time in that order, as the stats test reads them back.
        String json = new Gson().toJson(new GameData(games, totalScore, correct, highest, fastest));
        // The JSON is stored Base64-encoded under EMAIL plus the snapshot file name, which a later
        // sign-in as EMAIL reads back.
        prefs("play_games_standin").edit().putString(EMAIL + "/snapshot/snapshotFilename",
                Base64.getEncoder().encodeToString(json.getBytes())).commit();
    }

    private static HomeActivity start() {
        // setup() runs the activity up to resumed and visible; idle() then drains the tasks queued
        // on the main looper.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Answers the sign-in screen that home started. */
    private static void answerSignIn(HomeActivity home, boolean ok) {
        // The sign-in screen is requested with startActivityForResult, and its action identifies
        // it as the Google sign-in intent.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.SIGN_IN", asked.intent.getAction());
        // A cancelled result carries no data.
        shadowOf(home).receiveResult(asked.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                ok ? TestSupport.signInAnswer(EMAIL, "Pat") : null);
        // Clearing means later getNextStartedActivity calls see only what the test itself
        // triggers.
        shadowOf(home).clearNextStartedActivities();
        idle();
    }

    private static HomeActivity startSignedIn() {
        HomeActivity home = start();
        answerSignIn(home, true);
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    static int questionCount() {
        // Counts the default QUESTIONS table directly.
        try (Cursor c = DBHelper.getInstance(app()).getReadableDatabase().rawQuery("select count(*) from QUESTIONS", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static long spinnersShown() {
        // Counts ProgressDialogs among every dialog shown since the reset, so the count adds up
        // over several starts in one test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    private static DialogFragment rateDialog(Activity a) {
        // Null when the rate dialog is not showing or has been dismissed.
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("rateitdialog");
    }

    private static void tapInRateDialog(Activity a, int id) {
        rateDialog(a).getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void firstStartShowsHomeLoadsQuestionsAndImagesAndPromoOnce() {
        HomeActivity home = start();

        for (int id : new int[] {R.id.hostImage, R.id.healthIQLogoContainer, R.id.achievementsBtn,
                R.id.topScoresBtn, R.id.myStatsBtn, R.id.scoreTrophyRibbonContainer, R.id.lestPlayBtn}) {
            View view = home.findViewById(id);
            assertNotNull(view);
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        assertEquals(30, questionCount());
        File images = app().getDir("images", Context.MODE_PRIVATE);
        assertTrue(new File(images, "apple.png").length() > 0);
        // Six files are extracted into the images folder.
        assertEquals(6, images.list().length);
        // The only dialog on a first start is the promo alert, recognised by having a title.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // A second start shows no new dialog and adds no duplicate question rows.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(30, questionCount());
    }

    @Test
    public void signInReadsTheSavedGameIntoPointsTrophyAndRibbon() {
        seedSave(12, 12345, 50, 900, 40);
        HomeActivity home = startSignedIn();

        // The total is shown with a thousands separator, and these figures give the _10K trophy
        // and the ten yellow ribbon.
        assertEquals("12,345", text(home, R.id.totalIQPoints));
        assertEquals(home.getString(R.string._10K), text(home, R.id.homeTrophyText));
        assertEquals(home.getString(R.string.ten), text(home, R.id.homeRibbonText));
        assertEquals(home.getString(R.string.yellow_ribbon), home.findViewById(R.id.homeRibbon).getContentDescription());
        // An alpha of 1 means the container is fully shown once the save has loaded.
        assertEquals(1f, home.findViewById(R.id.scoreTrophyRibbonContainer).getAlpha(), 0f);
        // The games-played count is also copied into the player stats preferences.
        assertEquals(12, prefs(HomeActivity.USER_PLAYER_STATS_FILE).getLong("GDATA_TOTAL_GAMES_PLAYED", -1));
    }

    @Test
    public void cancelledSignInLeavesHomeNotConnected() {
        HomeActivity home = start();
        answerSignIn(home, false);

        assertEquals(View.VISIBLE, home.findViewById(R.id.signInImgBtn).getVisibility());
        assertEquals(home.getString(R.string.zero_points), text(home, R.id.totalIQPoints));
        // A cancel is remembered, so the next start does not ask for sign-in again.
        assertTrue(prefs(HomeActivity.USER_PREFERENCES_FILE).getBoolean(HomeActivity.USER_CANCELED_SIGNIN, false));
        // The next start doesn't ask again.
        assertNull(shadowOf(start()).getNextStartedActivityForResult());
    }

    @Test
    public void myStatsShowsTheSavedGameWhenSignedInAndAMessageWhenNot() {
        seedSave(37, 27000, 210, 1400, 42);
        HomeActivity home = start();
        // Signing out first makes the stats button show the not-logged-in message; signing in
        // through the button then shows the dialog.
        answerSignIn(home, false);
        click(home, R.id.myStatsBtn);
        assertEquals(home.getString(R.string.my_stats_not_logged_in), latestMessage());

        click(home, R.id.signInImgBtn);
        answerSignIn(home, true);
        click(home, R.id.myStatsBtn);
        DialogFragment stats = (DialogFragment) home.getFragmentManager().findFragmentByTag("myStatsDialog");
        assertTrue(stats.getDialog().isShowing());
        View view = stats.getView();
        assertEquals("37", ((TextView) view.findViewById(R.id.gamesPlayedText)).getText().toString());
        assertEquals("1400", ((TextView) view.findViewById(R.id.topScoreText)).getText().toString());
        assertEquals("210", ((TextView) view.findViewById(R.id.questionsAnsweredText)).getText().toString());
        // The fastest time is the number, a space, then the sec string.
        assertEquals("42 " + home.getString(R.string.sec), ((TextView) view.findViewById(R.id.fastestTimeText)).getText().toString());
    }

    @Test
    public void achievementsAndTopScoresOpenTheGameServiceScreensOnlyWhenSignedIn() {
        HomeActivity home = start();
        answerSignIn(home, false);
        click(home, R.id.achievementsBtn);
        assertEquals(home.getString(R.string.achievements_not_available), latestMessage());
        click(home, R.id.topScoresBtn);
        assertEquals(home.getString(R.string.leaderboards_not_available), latestMessage());
        // While signed out, neither button starts an activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        click(home, R.id.signInImgBtn);
        answerSignIn(home, true);
        click(home, R.id.achievementsBtn);
        // Signed in, each button starts the Games screen named by its action.
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(home).getNextStartedActivity().getAction());
        click(home, R.id.topScoresBtn);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void shareSendsTextAndAnOpenableImageAndTheLogoOpensItsLink() throws Exception {
        HomeActivity home = start();
        click(home, R.id.homeShareBtn);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.healthiq_cdc_link)));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is offered through the app's content provider under the app's own authority.
        assertEquals("content://gov.pelraro.healthiq/twitter-posts-trivia.png", image.toString());

        byte[] expected;
        try (InputStream asset = home.getAssets().open("twitter-posts-trivia.png")) {
            expected = asset.readAllBytes();
        }
        try (InputStream shared = home.getContentResolver().openInputStream(image)) {
            // The bytes read through the content resolver must equal the asset's bytes.
            assertArrayEquals(expected, shared.readAllBytes());
        }

        click(home, R.id.cdcLogo);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(home.getString(R.string.cdc_logo_home_page_url), link.getDataString());
    }

    @Test
    public void rateDialogButtonsRecordTheChoiceOrOpenTheStore() {
        // Five games is a multiple of five, so the rate dialog shows after sign-in.
        seedSave(5, 3000, 20, 800, 30);
        HomeActivity home = startSignedIn();
        tapInRateDialog(home, R.id.remindMeButtonTxt);
        // Remind me later dismisses the dialog and sets its preference.
        assertNull(rateDialog(home));
        assertTrue(prefs(HomeActivity.USER_PREFERENCES_FILE).getBoolean(HomeActivity.RATING_REMIND_ME_LATER, false));

        // The next multiple of five, ten games, shows the dialog again on a plain start.
        seedSave(10, 6000, 40, 800, 30);
        home = start();
        tapInRateDialog(home, R.id.rateItButtonTxt);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=gov.pelraro.healthiq", store.getDataString());

        seedSave(15, 9000, 60, 800, 30);
        home = start();
        tapInRateDialog(home, R.id.dontAskButtonTxt);
        assertTrue(prefs(HomeActivity.USER_PREFERENCES_FILE).getBoolean(HomeActivity.RATING_ALREADY_RATED_DONT_ASK, false));
        seedSave(20, 12000, 80, 800, 30);
        // After don't ask, even twenty games, another multiple of five, brings no dialog.
        assertNull(rateDialog(start()));
    }

    @Test
    public void rateDialogShowsOncePerMultipleOfFiveGames() {
        seedSave(7, 3000, 20, 800, 30);
        // Seven games is not a multiple of five, so no dialog; ten shows it, and a second start
        // still at ten does not show it again.
        assertNull(rateDialog(startSignedIn()));
        seedSave(10, 6000, 40, 800, 30);
        assertNotNull(rateDialog(start()));
        assertNull(rateDialog(start()));
    }

    @Test
    public void aSpanishStartAfterAnEnglishOneReloadsTheSpanishQuestions() {
        start();
        assertEquals(30, questionCount());

        // Both the default Locale and the resource qualifiers switch to Spanish; the reload
        // replaces the 30 English rows with 9 rather than adding to them.
        Locale.setDefault(new Locale("es"));
        RuntimeEnvironment.setQualifiers("es");
        start();
        assertEquals(9, questionCount());
        // The images folder still holds the bundled images after the reload.
        assertTrue(new File(app().getDir("images", Context.MODE_PRIVATE), "apple.png").exists());
    }

    @Test
    public void theLoadingSpinnerShowsWhileTheSaveLoadsExceptOnceAfterHideSpinner() {
        startSignedIn();
        // One spinner shows while the save loads after sign-in.
        assertEquals(1, spinnersShown());

        // HIDE_SPINNER skips the spinner for one start only: the count stays at 1, then the
        // following start adds another.
        prefs(HomeActivity.USER_PLAYER_STATS_FILE).edit().putBoolean("HIDE_SPINNER", true).commit();
        start();
        assertEquals(1, spinnersShown());
        start();
        assertEquals(2, spinnersShown());
    }

    @Test
    public void aFirstRunOfThisVersionFlagsTheFixesOnlyForSomeoneWhoHasPlayed() {
        SharedPreferences user = prefs(HomeActivity.USER_PREFERENCES_FILE);
        start();
        // The first start stores versionName as CURRENT_VERSION and, with nothing played, sets no
        // fix flag.
        assertEquals(app().getString(R.string.versionName), user.getString("CURRENT_VERSION", null));
        assertFalse(user.getBoolean("FIX_FASTEST_SCORE", false));

        prefs(HomeActivity.USER_PLAYER_STATS_FILE).edit().putInt("LAST_GAME_SCORE", 400).commit();
        start();
        // A recorded score alone sets nothing while CURRENT_VERSION already matches.
        assertFalse(user.getBoolean("FIX_FASTEST_SCORE", false));

        // Removing CURRENT_VERSION makes the next start a first run of this version; with a score
        // on record it sets FIX_FASTEST_SCORE and also asks for the unused image folder to be
        // cleaned.
        user.edit().remove("CURRENT_VERSION").commit();
        start();
        assertTrue(user.getBoolean("FIX_FASTEST_SCORE", false));
        assertTrue(prefs(HomeActivity.DATABASE_PREFS_FILE).getBoolean(HomeActivity.CLEAN_NOT_USED_IMAGES_DIR, false));
    }

    @Test
    public void hostLookupsMatchAcrossScreensAndFallBackToDefaults() {
        Application app = app();
        for (String lang : new String[] {"en", "es"}) {
            // Both languages have seven hosts, ids 0 to 6.
            assertEquals(7, StaticContentUtil.getNumberOfHosts(lang));
            for (int id = 0; id < 7; id++) {
                String home = app.getResources().getResourceEntryName(StaticContentUtil.getHomePageHostResource(lang, id));
                // The first five characters of the home drawable name, such as host4 from
                // host4_medium, are the host prefix. The other names are built from it:
                // host4_diff, host4_large, and host_4_tb with the character at index 4.
                String host = home.substring(0, 5);
                assertEquals(host + "_diff", app.getResources().getResourceEntryName(StaticContentUtil.getDifficultyPageHostResource(lang, id)));
                assertEquals("host_" + host.charAt(4) + "_tb", app.getResources().getResourceEntryName(StaticContentUtil.getQuestionHostResource(lang, id)));
                assertEquals(host + "_large", app.getResources().getResourceEntryName(StaticContentUtil.getExplanationHostResource(lang, id)));
            }
        }
        // Ids are mapped per language, so es id 0 gives host7 and a language with no table of its
        // own still gets a host.
        assertEquals(R.drawable.host7_medium, StaticContentUtil.getHomePageHostResource("es", 0));
        assertEquals(R.drawable.host6_medium, StaticContentUtil.getHomePageHostResource("fr", 1));
        // Out-of-range ids such as 9, 7 or -1 and a null language fall back to the host4
        // resources.
        assertEquals(R.drawable.host4_medium, StaticContentUtil.getHomePageHostResource("es", 9));
        assertEquals(R.drawable.host4_diff, StaticContentUtil.getDifficultyPageHostResource("en", -1));
        assertEquals(R.drawable.host_4_tb, StaticContentUtil.getQuestionHostResource("es", 7));
        assertEquals(R.drawable.host4_large, StaticContentUtil.getExplanationHostResource(null, 7));
        assertEquals(7, StaticContentUtil.getNumberOfHosts(null));

        // Every bonus key must have both a title and a description.
        for (String bonus : StaticContentUtil.bonusPointsMap.keySet()) {
            assertNotNull(StaticContentUtil.getBonusTitle(bonus));
            assertNotNull(StaticContentUtil.getBonusDescription(bonus));
        }
        assertEquals(150, StaticContentUtil.getBonusPoints("PERFECT_SCORE"));
        assertEquals(100, StaticContentUtil.getBonusPoints("GOOD_EFFORT"));
        assertNull(StaticContentUtil.getBonusTitle("NO_SUCH_BONUS"));
        assertEquals(Integer.valueOf(R.string._25K_trophy), StaticContentUtil.getTrophyTitle("25000"));
        // Trophy titles are keyed by the number as a string, so "25K" finds nothing.
        assertNull(StaticContentUtil.getTrophyTitle("25K"));
        assertEquals(Integer.valueOf(R.string.bronze_ribbon), StaticContentUtil.getRibbonTitle("BRONZE"));
        for (int i = 0; i < 50; i++) {
            // Only the range is checked: every draw from randInt(0, 1) must be 0 or 1.
            int r = StaticContentUtil.randInt(0, 1);
            assertTrue(r == 0 || r == 1);
        }
    }
}
