/*
 * Robolectric tests of the settings screen. Each test starts from a reset app state and a freshly
 * set up activity. click() taps a view, drains the main looper and returns the next started
 * intent, or null if none was started. The tests cover the sound, vibration and music toggles and
 * their effect on the sound pool, GeneralUtil.vibrate and HomeActivity's player. They also cover
 * sign-in and sign-out, the about pages, and the feedback mail and store links, including the
 * cases where no app handles the intent.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import gov.pelraro.healthiq.util.GeneralUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in every setUp, so no test sees another's screen.
     */
    private SettingsMainActivity settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(HomeActivity.USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    private Intent click(int id) {
        settings.findViewById(id).performClick();
        // Idling before reading lets posted work run, so any activity it starts is recorded first.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void soundAndVibrationTogglesAreStoredAndHonoured() {
        // The pool is reached by reflection through the field named soundPool. The shadow records
        // a play only once the resource has been marked loaded.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(settings.soundPlayerUtil, "soundPool"));
        pool.notifyResourceLoaded(R.raw.buttontap, true);
        // Any tap on this row plays the tap sound; the intent it starts is not used here.
        click(R.id.aboutCDC);
        assertTrue(pool.wasResourcePlayed(R.raw.buttontap));
        // Clears the record so the next check sees only plays made after the toggles.
        pool.clearPlayed();

        click(R.id.soundToggleBtn);
        click(R.id.vibrationToggleBtn);
        // The default of true makes a missing key fail the check instead of passing by default.
        assertFalse(prefs().getBoolean(SettingsMainActivity.PLAY_SOUNDS_SETTING, true));
        assertFalse(prefs().getBoolean(SettingsMainActivity.PLAY_VIBRATION_SETTING, true));
        click(R.id.aboutCDC);
        // Called directly so that vibration is tested apart from any click handling.
        GeneralUtil.vibrate(settings);
        assertFalse(pool.wasResourcePlayed(R.raw.buttontap));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());

        // Turning vibration back on leaves sound off; vibrate must now start the vibrator.
        click(R.id.vibrationToggleBtn);
        GeneralUtil.vibrate(settings);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void musicToggleKeepsHomeMusicOff() {
        // Registers 60 seconds of media for the home music's android.resource URI, because the
        // shadow player cannot prepare a source without such info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.home_main_music),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Before the toggle, HomeActivity's music plays by default.
        assertTrue(Robolectric.buildActivity(HomeActivity.class).setup().get().mediaPlayer.isPlaying());

        click(R.id.musicToggleBtn);
        assertFalse(prefs().getBoolean(SettingsMainActivity.PLAY_MUSIC_SETTING, true));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With music off the player is still created but must not be playing.
        assertNotNull(home.mediaPlayer);
        assertFalse(home.mediaPlayer.isPlaying());
    }

    @Test
    public void signInShowsTheAccountAndSignOutForgetsIt() {
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notSignedIn).getVisibility());
        settings.findViewById(R.id.loginLogoutButton).performClick();
        Intent signIn = shadowOf(settings).getNextStartedActivity();
        // The sign-in tap must start the Google sign-in intent. The test then answers it with a
        // successful result built by TestSupport.signInAnswer.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_OK, TestSupport.signInAnswer("ann@example.org", "Ann"));
        // Idling lets the result handling finish before the account views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ann@example.org", text(settings.findViewById(R.id.emailText)));
        assertEquals("Ann", text(settings.findViewById(R.id.nameText)));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.nameText).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.notSignedIn).getVisibility());

        click(R.id.loginLogoutButton);
        // Signing out must clear the last signed-in account as well as reset the views.
        assertNull(GoogleSignIn.getLastSignedInAccount(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notSignedIn).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.emailText).getVisibility());
        assertEquals(settings.getString(R.string.sign_in), text(settings.findViewById(R.id.loginLogoutButton)));
    }

    @Test
    public void eachAboutPageOpensWithItsTitle() {
        // Each row holds a clicked view id, the expected title string and the expected asset URL.
        // The last row has null because that page is loaded as HTML data instead of from a URL.
        Object[][] pages = {
                {R.id.aboutCDC, R.string.about_cdc_title, "file:///android_asset/about_us.html"},
                {R.id.privacyPolicy, R.string.privacy_policy_title, "file:///android_asset/privacy_policy.html"},
                {R.id.disclaimer, R.string.disclaimer_title, "file:///android_asset/disclaimer.html"},
                {R.id.imageReuse, R.string.image_reuse_title, "file:///android_asset/image_reuse.html"},
                {R.id.aboutThisApp, R.string.about_this_app_title, null}};
        for (Object[] page : pages) {
            Intent intent = click((Integer) page[0]);
            assertEquals(AboutMainActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<AboutMainActivity> controller = Robolectric.buildActivity(AboutMainActivity.class, intent).setup();
            AboutMainActivity about = controller.get();
            // The title is read from the custom view set on the action bar, not from the
            // activity's own title.
            assertEquals(settings.getString((Integer) page[1]), text(about.getActionBar().getCustomView().findViewById(R.id.aboutTitle)));
            WebView webView = about.findViewById(R.id.aboutWebView);
            if (page[2] != null) {
                assertEquals(page[2], shadowOf(webView).getLastLoadedUrl());
            } else {
                // The generated page must contain the version and build line.
                assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Version: 1.1 (build 2)"));
            }
            // clickMenuItem on android.R.id.home simulates the up button, which must finish the
            // page.
            shadowOf(about).clickMenuItem(android.R.id.home);
            assertTrue(about.isFinishing());
            // Each about activity is destroyed before the next row is tried.
            controller.destroy();
        }
    }

    @Test
    public void feedbackMailCarriesTheAddressSubjectAndBody() {
        Intent mail = click(R.id.tellUs);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // MailTo.parse splits the mailto URI into its recipient, subject and body.
        MailTo parsed = MailTo.parse(mail.getDataString());
        assertEquals("feedback@example.org", parsed.getTo());
        assertEquals(settings.getString(R.string.feedback_subject), parsed.getSubject());
        // The body starts with two blank lines and the OS label followed by "Android". It ends
        // with the build label followed by 2.
        assertTrue(parsed.getBody().startsWith("\n\n" + settings.getString(R.string.OS) + " Android \n"));
        assertTrue(parsed.getBody().endsWith(settings.getString(R.string.App_Build_Number) + "2"));

        // With no mail app the screen stays.
        shadowOf(app).checkActivities(true);
        assertNull(click(R.id.tellUs));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void rateTheAppWithAndWithoutAStore() {
        Intent store = click(R.id.rateThis);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market details URI built from the app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        shadowOf(app).checkActivities(true);
        // Without a store app, the intent is not recorded and an alert with the unable-to-launch
        // message is shown instead.
        assertNull(click(R.id.rateThis));
        assertEquals(settings.getString(R.string.unable_to_launch_app_in_google_play),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
