/*
 * Plays short raw sound resources through one shared SoundPool held in static fields. initialize
 * must run first: it reads the user preferences, starts an asynchronous load of each resource
 * constant and records resource ID to sample ID, while a listener collects the samples that
 * finished loading. Playing checks the PLAY_SOUNDS preference and plays only loaded samples, at a
 * volume scaled to the music stream, remembering each resource's latest stream so stopSound can
 * stop it by resource ID. The named play methods are thin wrappers that pass one constant each.
 */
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
     * Null until initialize runs, so every play or stop method throws NullPointerException if
     * called before it.
     */
    private static SoundPool soundPool;
    /**
     * Raw resource ID to the sample ID that SoundPool.load returned; looking up a resource that is
     * not a key gives null, and unboxing it into int throws.
     */
    private static HashMap<Integer, Integer> soundPoolMap;
    /**
     * Sample IDs whose load finished with status 0, filled by the listener as loads complete,
     * which can be after initialize has returned.
     */
    private static List<Integer> loadedSoundIds;
    /**
     * Raw resource IDs to the stream ID of their latest playback, which stopping by resource needs.
     */
    private static HashMap<Integer, Integer> soundStreamMap;

    private static List<Integer> soundIdsToLoad;
    /**
     * Read on every play call for PLAY_SOUNDS, which defaults to true when never set.
     */
    static SharedPreferences userPreferences;

    /**
     * These raw resource IDs are the keys callers pass to playSound and stopSound.
     */
    public static final int BUTTON_TAP = R.raw.buttontap;
    public static final int COUNTDOWN_RUNNING = R.raw.countdown_running;
    public static final int COUNTDOWN_END = R.raw.countdown_end;

    public static final int DIFFICULTY_BEEP_1 = R.raw.difficultybeep1;
    public static final int DIFFICULTY_BEEP_2 = R.raw.difficultybeep2;
    public static final int DIFFICULTY_BEEP_3 = R.raw.difficultybeep3;
    public static final int DIFFICULTY_BEEP_4 = R.raw.difficultybeep4;

    public static final int MC_SHOW_OPTION = R.raw.mc_show_option;
    public static final int CORRECT_ANSWER = R.raw.correct_answer;
    public static final int CORRECT_ANSWER_1 = R.raw.correct_answer1;
    public static final int HINT = R.raw.hint;
    public static final int INCORRECT_ANSWER = R.raw.incorrect_answer;
    public static final int CORRECT_LETTER = R.raw.correctletter;
    public static final int DRAW_CARD = R.raw.draw_card;
    public static final int BONUS = R.raw.bonus;
    public static final int TROPHY_SOUND = R.raw.trophy_sound;
    public static final int BEAKER_FILLING_UP = R.raw.beaker_filling_up;
    public static final int BUBBLE_POP = R.raw.bubblepop;
    public static final int SLIDE_IN = R.raw.slide_in;



    /**
     * Configures Sound Player
     *
     * @param context - An instance of context that configures the sound player.
     */
    public static void initialize(Context context) {
        // Each call replaces the maps and lists, so samples and stream IDs from an earlier call
        // are no longer known.
        soundPoolMap = new HashMap<Integer, Integer>(3);
        soundIdsToLoad = new ArrayList<Integer>();
        loadedSoundIds = new ArrayList<Integer>();
        soundStreamMap = new HashMap<Integer, Integer>();

        soundIdsToLoad.add(BUTTON_TAP);
        soundIdsToLoad.add(COUNTDOWN_RUNNING);
        soundIdsToLoad.add(COUNTDOWN_END);

        soundIdsToLoad.add(DIFFICULTY_BEEP_1);
        soundIdsToLoad.add(DIFFICULTY_BEEP_2);
        soundIdsToLoad.add(DIFFICULTY_BEEP_3);
        soundIdsToLoad.add(DIFFICULTY_BEEP_4);
        soundIdsToLoad.add(MC_SHOW_OPTION);
        soundIdsToLoad.add(CORRECT_ANSWER);
        soundIdsToLoad.add(CORRECT_ANSWER_1);
        soundIdsToLoad.add(HINT);
        soundIdsToLoad.add(INCORRECT_ANSWER);
        soundIdsToLoad.add(CORRECT_LETTER);
        soundIdsToLoad.add(DRAW_CARD);
        soundIdsToLoad.add(BONUS);
        soundIdsToLoad.add(TROPHY_SOUND);
        soundIdsToLoad.add(BEAKER_FILLING_UP);
        soundIdsToLoad.add(BUBBLE_POP);
        soundIdsToLoad.add(SLIDE_IN);


        // At most 10 streams play at once on the music stream; the last argument is the
        // sample-rate converter quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // The listener is set before any load call, so no completion is missed.
        soundPool.setOnLoadCompleteListener(new SoundLoadingCompleteListener());

        // load returns a sample ID at once while decoding goes on in the background.
        soundPoolMap.put(BUTTON_TAP, soundPool.load(context, BUTTON_TAP, 1));
        soundPoolMap.put(COUNTDOWN_RUNNING, soundPool.load(context, COUNTDOWN_RUNNING, 1));
        soundPoolMap.put(COUNTDOWN_END, soundPool.load(context, COUNTDOWN_END, 1));
        soundPoolMap.put(DIFFICULTY_BEEP_1, soundPool.load(context, DIFFICULTY_BEEP_1, 1));
        soundPoolMap.put(DIFFICULTY_BEEP_2, soundPool.load(context, DIFFICULTY_BEEP_2, 1));
        soundPoolMap.put(DIFFICULTY_BEEP_3, soundPool.load(context, DIFFICULTY_BEEP_3, 1));
        soundPoolMap.put(DIFFICULTY_BEEP_4, soundPool.load(context, DIFFICULTY_BEEP_4, 1));
        soundPoolMap.put(MC_SHOW_OPTION, soundPool.load(context, MC_SHOW_OPTION, 1));
        soundPoolMap.put(CORRECT_ANSWER, soundPool.load(context, CORRECT_ANSWER, 1));
        soundPoolMap.put(CORRECT_ANSWER_1, soundPool.load(context, CORRECT_ANSWER_1, 1));
        soundPoolMap.put(HINT, soundPool.load(context, HINT, 1));
        soundPoolMap.put(INCORRECT_ANSWER, soundPool.load(context, INCORRECT_ANSWER, 1));
        soundPoolMap.put(CORRECT_LETTER, soundPool.load(context, CORRECT_LETTER, 1));
        soundPoolMap.put(DRAW_CARD, soundPool.load(context, DRAW_CARD, 1));
        soundPoolMap.put(BONUS, soundPool.load(context, BONUS, 1));
        soundPoolMap.put(TROPHY_SOUND, soundPool.load(context, TROPHY_SOUND, 1));
        soundPoolMap.put(BEAKER_FILLING_UP, soundPool.load(context, BEAKER_FILLING_UP, 1));
        soundPoolMap.put(BUBBLE_POP, soundPool.load(context, BUBBLE_POP, 1));
        soundPoolMap.put(SLIDE_IN, soundPool.load(context, SLIDE_IN, 1));
        // The same preferences file GeneralUtil.vibrate reads; here only the PLAY_SOUNDS flag is
        // used.
        userPreferences = context.getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
    }

    public static void playSound(Context context, int soundResourceID) {
        boolean playSounds = userPreferences.getBoolean("PLAY_SOUNDS", true);
        if (playSounds) {
            int soundIDInSoundPool = soundPoolMap.get(soundResourceID);
            // A sample still loading or that failed to load is skipped silently, so a sound
            // requested right after initialize may not be heard.
            if (loadedSoundIds.contains(soundIDInSoundPool)) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Volume follows the device music volume as a fraction: current 7 of max 15 gives
                // about 0.47 for both channels.
                float volume = streamVolumeCurrent / streamVolumeMax;

                // Priority 1, loop 0 plays once and rate 1f is normal speed; the stream ID
                // replaces any earlier one for this resource, so only the latest playback can be
                // stopped by resource.
                soundStreamMap.put(soundResourceID, soundPool.play(soundIDInSoundPool, volume, volume, 1, 0, 1f));
            }
        }
    }


    /**
     * Same as playSound, but hands the stream ID back to the caller.
     */
    public static int playSound1(Context context, int soundResourceID) {
        boolean playSounds = userPreferences.getBoolean("PLAY_SOUNDS", true);
        // Stays -1 when sounds are off or the sample is not loaded, telling the caller nothing
        // started.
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
        return soundStreamID;
    }



    /**
     * No PLAY_SOUNDS check here, so stopping does not depend on the sound preference. It stops the
     * latest playback of the resource; a sound never played has no stream to stop.
     */
    public static void stopSound(Context context, int soundResourceID){
        // Throws on unboxing for a resource ID that initialize did not load.
        int soundIDInSoundPool = soundPoolMap.get(soundResourceID);
        if(loadedSoundIds.contains(soundIDInSoundPool) && soundStreamMap.containsKey(soundResourceID)) {
            soundPool.stop(soundStreamMap.get(soundResourceID));
        }
    }

    /**
     * Stops one exact playback, such as the ID returned by playCountDownRunning1, regardless of
     * later plays of the same resource.
     */
    public static void stopSound(int soundStreamID){
        soundPool.stop(soundStreamID);
    }

    /**
     * Plays the Button tap sound
     *
     * @param context - An instance of context that is responsible for playing the button tap sound.
     */
    public static void playButtonTapSound(Activity context) {
        // Like each wrapper below, it passes one constant to playSound and so keeps its preference
        // and loaded checks.
        playSound(context, BUTTON_TAP);
    }

    /**
     * The stream is remembered under COUNTDOWN_RUNNING, so stopSound(context, COUNTDOWN_RUNNING)
     * can stop it.
     */
    public static void playCountDownRunning(Activity context) {
        playSound(context, COUNTDOWN_RUNNING);
    }

    /**
     * Returns -1 when nothing started, otherwise the ID to pass to stopSound(int).
     */
    public static int playCountDownRunning1(Activity context) {
        return playSound1(context, COUNTDOWN_RUNNING);
    }

    public static void playCountDownEnd(Activity context) {
        playSound(context, COUNTDOWN_END);
    }

    /**
     * Plays the sound beep 1.
     *
     * @param context - An instance of the Activity responsible for initiating the sound playback.
     */
    public static void playDifficultyBeep1(Activity context) {
        playSound(context, DIFFICULTY_BEEP_1);
    }

    public static void playDifficultyBeep2(Activity context) {
        playSound(context, DIFFICULTY_BEEP_2);
    }

    public static void playDifficultyBeep3(Activity context) {
        playSound(context, DIFFICULTY_BEEP_3);
    }

    public static void playDifficultyBeep4(Activity context) {
        playSound(context, DIFFICULTY_BEEP_4);
    }

    /**
     * Runs once per finished load; only successes are recorded, so a resource that failed stays
     * unplayable until initialize is called again.
     */
    private static class SoundLoadingCompleteListener implements SoundPool.OnLoadCompleteListener {

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Status 0 means the sample loaded.
            if (status == 0) {
                loadedSoundIds.add(sampleId);
            }
        }
    }


}
