/*
 * Robolectric tests of the avatar picker. The first test opens the picker from the settings screen
 * and reuses the intent it started. It turns the pager to its second page, taps an avatar found by
 * its view tag and saves. It then checks the stored preference and the picture settings shows
 * after it restarts. The second test taps an avatar and then cancels, and checks that nothing is
 * stored. shownAvatar compares resource ids instead of bitmaps.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfilePictureActivityTest {

    /**
     * Opened under the same file name the activities use, so their writes can be read here.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(HomeActivity.USER_PREFERENCES_FILE, Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
    }

    private static int shownAvatar(Activity activity) {
        // getCreatedFromResId returns the drawable resource the ImageView's image was inflated
        // from, so it can be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.myProfilePicture)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the avatar screen with the intent given, turns to the second page and taps the avatar. */
    private static ProfilePictureActivity pickOnSecondPage(Intent intent, String avatar) {
        ProfilePictureActivity profile = Robolectric.buildActivity(ProfilePictureActivity.class, intent).setup().get();
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(1);
        // Draining the looper lets the pager lay out the new page; without it findViewWithTag may
        // not find the avatar on that page.
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.pager).findViewWithTag(avatar).performClick();
        return profile;
    }

    @Test
    public void pickedAvatarIsSavedAndShownInSettings() {
        ActivityController<SettingsMainActivity> controller = Robolectric.buildActivity(SettingsMainActivity.class).setup();
        SettingsMainActivity settings = controller.get();
        settings.findViewById(R.id.myProfilePicture).performClick();
        // This pops the intent the tap started, which is then passed unchanged to the picker so it
        // gets the same extras.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProfilePictureActivity.class.getName(), intent.getComponent().getClassName());
        // Settings is paused and stopped as if the picker covered it. The later restart().resume()
        // is what makes it show the newly saved avatar.
        controller.pause().stop();

        ProfilePictureActivity profile = pickOnSecondPage(intent, "btn_profile_avatar_red");
        assertEquals(R.drawable.btn_profile_avatar_red, shownAvatar(profile));
        profile.findViewById(R.id.myProfileSaveBtn).performClick();
        assertEquals("btn_profile_avatar_red", prefs.getString(SettingsMainActivity.USER_SELECTED_AVATAR, null));
        // Saving both stores the choice and closes the picker.
        assertTrue(profile.isFinishing());

        controller.restart().resume();
        assertEquals(R.drawable.btn_profile_avatar_red, shownAvatar(settings));
    }

    @Test
    public void cancelStoresNothing() {
        ProfilePictureActivity profile = pickOnSecondPage(new Intent(), "btn_profile_avatar_peach");
        profile.findViewById(R.id.myProfileCancelBtn).performClick();
        assertFalse(prefs.contains(SettingsMainActivity.USER_SELECTED_AVATAR));
        // After cancel the picture shows the orange avatar, not the peach one that was tapped.
        assertEquals(R.drawable.btn_profile_avatar_orange, shownAvatar(profile));
    }
}
