package gov.pelraro.healthiq.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import gov.pelraro.healthiq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Utility to play sounds once they have been loaded by {@link #initialize(Context)}.
 *
 */
public class SoundPlayerUtil {

    /**
     * All state is static and is set only by initialize, which must run before any play or stop
     * call; until then these fields are null and every call throws NullPointerException.
     */
    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> soundPoolMap;
    /**
     * Filled by the load listener as samples finish decoding; only sample IDs listed here are ever
     * played.
     */
    private static List<Integer> loadedSoundIds;
    /**
     * Raw resource IDs to the stream ID of their latest playback, which stopping by resource needs.
     */
    private static HashMap<Integer, Integer> soundStreamMap;

    private static List<Integer> soundIdsToLoad;
    static SharedPreferences userPreferences;

    public static final int S1 = R.raw.buttontap;
    public static final int S2 = R.raw.countdown_running;
    public static final int S3 = R.raw.countdown_end;

    public static final int S4 = R.raw.difficultybeep1;
    public static final int S5 = R.raw.difficultybeep2;
    public static final int S6 = R.raw.difficultybeep3;
    public static final int S7 = R.raw.difficultybeep4;

    public static final int S8 = R.raw.mc_show_option;
    public static final int S9 = R.raw.correct_answer;
    public static final int S10 = R.raw.correct_answer1;
    public static final int S11 = R.raw.hint;
    public static final int S12 = R.raw.incorrect_answer;
    public static final int S13 = R.raw.correctletter;
    public static final int S14 = R.raw.draw_card;
    public static final int S15 = R.raw.bonus;
    public static final int S16 = R.raw.trophy_sound;
    public static final int S17 = R.raw.beaker_filling_up;
    public static final int S18 = R.raw.bubblepop;
    public static final int S19 = R.raw.slide_in;



    /**
     * Configures Sound Player
     *
     * @param context - An instance of context that configures the sound player.
     */
    public static void initialize(Context context) {
        soundPoolMap = new HashMap<Integer, Integer>(3);
        soundIdsToLoad = new ArrayList<Integer>();
        loadedSoundIds = new ArrayList<Integer>();
        soundStreamMap = new HashMap<Integer, Integer>();

        soundIdsToLoad.add(S1);
        soundIdsToLoad.add(S2);
        soundIdsToLoad.add(S3);

        soundIdsToLoad.add(S4);
        soundIdsToLoad.add(S5);
        soundIdsToLoad.add(S6);
        soundIdsToLoad.add(S7);
        soundIdsToLoad.add(S8);
        soundIdsToLoad.add(S9);
        soundIdsToLoad.add(S10);
        soundIdsToLoad.add(S11);
        soundIdsToLoad.add(S12);
        soundIdsToLoad.add(S13);
        soundIdsToLoad.add(S14);
        soundIdsToLoad.add(S15);
        soundIdsToLoad.add(S16);
        soundIdsToLoad.add(S17);
        soundIdsToLoad.add(S18);
        soundIdsToLoad.add(S19);


        // At most 10 streams play at once; past that SoundPool stops a stream according to
        // priority.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // The listener is set before any load call so no completion callback is missed.
        soundPool.setOnLoadCompleteListener(new SoundLoadingCompleteListener());

        // Keys are raw resource IDs and values are the pool's sample IDs. Loading is asynchronous,
        // so a sample cannot be played until the listener has recorded it.
        soundPoolMap.put(S1, soundPool.load(context, S1, 1));
        soundPoolMap.put(S2, soundPool.load(context, S2, 1));
        soundPoolMap.put(S3, soundPool.load(context, S3, 1));
        soundPoolMap.put(S4, soundPool.load(context, S4, 1));
        soundPoolMap.put(S5, soundPool.load(context, S5, 1));
        soundPoolMap.put(S6, soundPool.load(context, S6, 1));
        soundPoolMap.put(S7, soundPool.load(context, S7, 1));
        soundPoolMap.put(S8, soundPool.load(context, S8, 1));
        soundPoolMap.put(S9, soundPool.load(context, S9, 1));
        soundPoolMap.put(S10, soundPool.load(context, S10, 1));
        soundPoolMap.put(S11, soundPool.load(context, S11, 1));
        soundPoolMap.put(S12, soundPool.load(context, S12, 1));
        soundPoolMap.put(S13, soundPool.load(context, S13, 1));
        soundPoolMap.put(S14, soundPool.load(context, S14, 1));
        soundPoolMap.put(S15, soundPool.load(context, S15, 1));
        soundPoolMap.put(S16, soundPool.load(context, S16, 1));
        soundPoolMap.put(S17, soundPool.load(context, S17, 1));
        soundPoolMap.put(S18, soundPool.load(context, S18, 1));
        soundPoolMap.put(S19, soundPool.load(context, S19, 1));
        // Sound preferences are read from this instance for the rest of the process.
        userPreferences = context.getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
    }

    public static void playSound(Context context, int soundResourceID) {
        // Sounds are on when the preference was never saved.
        boolean playSounds = userPreferences.getBoolean("PLAY_SOUNDS", true);
        if (playSounds) {
            // A resource ID not loaded in initialize makes get return null, and the unboxing
            // throws NullPointerException.
            int soundIDInSoundPool = soundPoolMap.get(soundResourceID);
            // A sample still loading, or one that failed to load, is skipped silently, not queued.
            if (loadedSoundIds.contains(soundIDInSoundPool)) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Both values are floats, so the division is not truncated: current 7 of max 15
                // gives about 0.47 for each channel.
                float volume = streamVolumeCurrent / streamVolumeMax;

                // Priority 1, loop 0 plays once, rate 1f is normal speed.
                soundStreamMap.put(soundResourceID, soundPool.play(soundIDInSoundPool, volume, volume, 1, 0, 1f));
            }
        }
    }


    public static int playSound1(Context context, int soundResourceID) {
        boolean playSounds = userPreferences.getBoolean("PLAY_SOUNDS", true);
        // Stays -1 when sounds are off or the sample is not loaded; SoundPool.play itself returns
        // 0 when playback fails.
        int soundStreamID = -1;
        if (playSounds) {
            int soundIDInSoundPool = soundPoolMap.get(soundResourceID);
            if (loadedSoundIds.contains(soundIDInSoundPool)) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float volume = streamVolumeCurrent / streamVolumeMax;

                soundStreamID = soundPool.play(soundIDInSoundPool, volume, volume, 1, 0, 1f);
                soundStreamMap.put(soundResourceID, soundStreamID);
            }
        }
        // Callers keep this stream ID to pass to stopSound(int).
        return soundStreamID;
    }



    /**
     * No PLAY_SOUNDS check here, so stopping does not depend on the sound preference. It stops the
     * latest playback of the resource; a sound never played has no stream to stop.
     */
    public static void stopSound(Context context, int soundResourceID){
        int soundIDInSoundPool = soundPoolMap.get(soundResourceID);
        if(loadedSoundIds.contains(soundIDInSoundPool) && soundStreamMap.containsKey(soundResourceID)) {
            soundPool.stop(soundStreamMap.get(soundResourceID));
        }
    }

    public static void stopSound(int soundStreamID){
        soundPool.stop(soundStreamID);
    }

    /**
     * Plays the Button tap sound
     *
     * @param context - An instance of context that is responsible for playing the button tap sound.
     */
    public static void playButtonTapSound(Activity context) {
        playSound(context, S1);
    }

    public static void playCountDownRunning(Activity context) {
        playSound(context, S2);
    }

    /**
     * Returns the stream ID so the running countdown can be stopped later.
     */
    public static int playCountDownRunning1(Activity context) {
        return playSound1(context, S2);
    }

    public static void playCountDownEnd(Activity context) {
        playSound(context, S3);
    }

    /**
     * Plays the sound beep 1.
     *
     * @param context - An instance of the Activity responsible for initiating the sound playback.
     */
    public static void playDifficultyBeep1(Activity context) {
        playSound(context, S4);
    }

    public static void playDifficultyBeep2(Activity context) {
        playSound(context, S5);
    }

    public static void playDifficultyBeep3(Activity context) {
        playSound(context, S6);
    }

    public static void playDifficultyBeep4(Activity context) {
        playSound(context, S7);
    }

    /**
     * Static nested class, so it keeps no reference to any Activity.
     */
    private static class SoundLoadingCompleteListener implements SoundPool.OnLoadCompleteListener {

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Status 0 means the sample loaded; failed loads never enter loadedSoundIds, so play
            // calls for them do nothing.
            if (status == 0) {
                loadedSoundIds.add(sampleId);
            }
        }
    }


}
