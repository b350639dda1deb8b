/*
 * Robolectric test of the stats screen. It seeds a saved game and a signed-in email into shared
 * preferences through HomeActivityTest helpers, then starts the activity twice and reads its text
 * views. The first start shows the saved counts. The second start comes after the
 * cancelled-sign-in flag is set, and there the games count falls back to the no-value string.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyStatsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
    }

    @Test
    public void showsGamesPlayedAndCorrectAnswersFromTheSavedGame() {
        // Of the seeded numbers only 37 and 210 are checked below, as games played and as the
        // number of questions.
        HomeActivityTest.seedSave(37, 27000, 210, 1400, 42);
        // The sign-in stand-in's record of the signed-in account.
        HomeActivityTest.prefs("google_sign_in_standin").edit().putString("email", HomeActivityTest.EMAIL).commit();

        MyStatsActivity stats = start();
        assertEquals("37", text(stats, R.id.totalGamesPlayedVal));
        assertEquals("210", text(stats, R.id.noOfQuestionsTextVal));

        // After a cancelled sign-in the saved game is not read.
        HomeActivityTest.prefs(HomeActivity.USER_PREFERENCES_FILE).edit().putBoolean(HomeActivity.USER_CANCELED_SIGNIN, true).commit();
        stats = start();
        assertEquals(stats.getString(R.string.no_value), text(stats, R.id.totalGamesPlayedVal));
    }

    private static MyStatsActivity start() {
        // setup() drives the activity through create, start and resume. The idle call follows so
        // the views are read only after work posted to the looper has had its turn.
        MyStatsActivity stats = Robolectric.buildActivity(MyStatsActivity.class).setup().get();
        HomeActivityTest.idle();
        return stats;
    }

    private static String text(MyStatsActivity stats, int id) {
        // The cast assumes the id belongs to a TextView; any other view type would fail with a
        // ClassCastException.
        return ((TextView) stats.findViewById(id)).getText().toString();
    }
}
