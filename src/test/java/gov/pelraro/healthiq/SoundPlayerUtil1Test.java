/*
 * Checks the loop count SoundPlayerUtil1 passes to its SoundPool: the two-argument
 * playRepeatingSound1 loops until stopped, and the three-argument form passes its count through.
 */
package gov.pelraro.healthiq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.SoundPool;

import gov.pelraro.healthiq.util.SoundPlayerUtil1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerUtil1Test {

    @Test
    public void aRepeatingSoundLoopsUntilStoppedOrAsOftenAsAsked() {
        Application app = RuntimeEnvironment.getApplication();
        SoundPlayerUtil1 player = new SoundPlayerUtil1();
        player.initialize(app, new ArrayList<>(List.of(R.raw.beaker_filling_up)));
        // The pool is a private field, so it is read by reflection to reach its Robolectric
        // shadow.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
        // Reports the sample as loaded, as the pool would once loading finished, before either
        // play call.
        pool.notifyResourceLoaded(R.raw.beaker_filling_up, true);

        player.playRepeatingSound1(app, R.raw.beaker_filling_up);
        player.playRepeatingSound1(app, R.raw.beaker_filling_up, 3);
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.beaker_filling_up);
        // In SoundPool a loop of -1 repeats until stopped, and 3 plays the sound three more times
        // after the first.
        assertEquals(-1, played.get(0).loop);
        assertEquals(3, played.get(1).loop);
    }
}
