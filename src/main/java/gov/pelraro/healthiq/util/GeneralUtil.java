package gov.pelraro.healthiq.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import java.util.Random;

/**
 * This class contains utility methods not specific to any class.
 *
 */
public class GeneralUtil {

    /**
     * Milliseconds, as passed to Vibrator.vibrate.
     */
    static final int VIBRATE_TIME = 300;

    /**
     * vibrates the phone for specified time, if the user preference has vibration enabled.
     *
     * @param activity - instance of an activity that would trigger vibration
     */
    public static void vibrate(Activity activity){
        // Same preferences file that SoundPlayerUtil reads for PLAY_SOUNDS.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("USER_PREFERENCES_FILE",
                Context.MODE_PRIVATE);
        // Vibration is on when the preference was never saved.
        boolean playVibration = sharedPreferences.getBoolean("PLAY_VIBRATION",
                true);

        if(playVibration){
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VIBRATE_TIME);
        }
    }

    /**
     * Generates a random number between the given range
     *
     * @param min the lowest value that can be generated
     * @param max the highest value that can be generated
     * @return random number between the range min and max
     */
    public static int randInt(int min, int max) {
        // Usually this should be a field rather than a method variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        // With min 1 and max 4 the bound is 4, so nextInt gives 0 to 3 and the result is 1 to 4.
        // When max equals min, min is returned.
        return randomNum;
    }
}
