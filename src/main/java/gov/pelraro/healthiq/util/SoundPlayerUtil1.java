/*
 * Plays short raw sound resources through one SoundPool, gated by the PLAY_SOUNDS user preference.
 * initialize must run first: it builds the pool, registers the load listener, maps each resource
 * id to the sample id that load returns, and opens the preferences the play methods read. The
 * listener collects the sample ids that loaded successfully. Each play method translates a
 * resource id through the map and plays only when that sample is in the loaded list. The map and
 * loaded list are static, so an initialize on any instance replaces them for all instances.
 */
package gov.pelraro.healthiq.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import gov.pelraro.healthiq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoundPlayerUtil1 {

    private static final String TAG = "SoundPlayerUtil1";

    private SoundPool soundPool;
    /**
     * Maps resource id to SoundPool sample id. The translation is needed because the load listener
     * reports sample ids, not resource ids.
     */
    private static HashMap<Integer, Integer> soundPoolMap;

    private static List<Integer> soundIdsToLoad;

    /**
     * Holds the sample ids whose load has finished. A sound requested before its load completes is
     * skipped, not queued.
     */
    private static List<Integer> loadedSoundIds;

    SharedPreferences userPreferences;

    /**
     * Calling this again discards the earlier map and loaded list. A resource listed twice is
     * loaded twice, and the map keeps the later sample id.
     */
    public void initialize(Context context, ArrayList<Integer> soundIds) {

        soundPoolMap = new HashMap<>();

        soundIdsToLoad = new ArrayList<>();
        loadedSoundIds = new ArrayList<>();

        for (Integer soundId : soundIds) {
            soundIdsToLoad.add(soundId);
        }

        //Max streams = 5
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        soundPool.setOnLoadCompleteListener(new SoundLoadingCompleteListener());

        for (Integer soundId : soundIds) {
            soundPoolMap.put(soundId, soundPool.load(context, soundId, 1));
        }

        userPreferences = context.getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
    }

    /**
     * Failures are caught and logged, so nothing plays and the caller sees no error. Examples are
     * a resource id not given to initialize (get returns null and unboxing to int throws) or a
     * call before initialize.
     */
    public void playSound(Context context, int soundId) {

        try {

            boolean playSounds = userPreferences.getBoolean("PLAY_SOUNDS", true);

            if (playSounds) {

                int soundID = soundPoolMap.get(soundId);

                if (loadedSoundIds.contains(soundID)) {
                    AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Matches the music stream's current level; for example, level 6 of maximum 15
                    // gives 0.4 on both channels.
                    float volume = streamVolumeCurrent / streamVolumeMax;

                    soundPool.play(soundID, volume, volume, 1, 0, 1f);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "playSound()->Exception while playing sound " + e.getMessage());
        }
    }

    /**
     * Returns the stream id for stopSound. -1 means no play was attempted (sounds off, sample not
     * loaded, or an exception), while 0 is SoundPool's result for a failed play.
     */
    public int playSound1(Context context, int soundId) {

        int playID = -1;

        try {

            boolean playSounds = userPreferences.getBoolean("PLAY_SOUNDS", true);

            if (playSounds) {

                int soundID = soundPoolMap.get(soundId);

                if (loadedSoundIds.contains(soundID)) {
                    AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float volume = streamVolumeCurrent / streamVolumeMax;

                    playID = soundPool.play(soundID, volume, volume, 1, 0, 1f);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "playSound1()->Exception while playing sound " + e.getMessage());
        }

        return playID;
    }

    /**
     * Keep the returned id; a returned -1 means no stream started and there is nothing to stop.
     */
    public int playRepeatingSound1(Context context, int soundId) {

        int playID = -1;

        try {

            boolean playSounds = userPreferences.getBoolean("PLAY_SOUNDS", true);

            if (playSounds) {

                int soundID = soundPoolMap.get(soundId);

                if (loadedSoundIds.contains(soundID)) {
                    AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float volume = streamVolumeCurrent / streamVolumeMax;

                    // Loop -1 repeats until stopSound is called with the returned stream id.
                    playID = soundPool.play(soundID, volume, volume, 1, -1, 1f);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "playSound1()->Exception while playing sound " + e.getMessage());
        }

        return playID;
    }

    public int playRepeatingSound1(Context context, int soundId, int repeat) {

        int playID = -1;

        try {

            boolean playSounds = userPreferences.getBoolean("PLAY_SOUNDS", true);

            if (playSounds) {

                int soundID = soundPoolMap.get(soundId);

                if (loadedSoundIds.contains(soundID)) {
                    AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    float volume = streamVolumeCurrent / streamVolumeMax;

                    // repeat is the SoundPool loop count: 0 plays once, 2 plays three times in
                    // all, and -1 loops until stopped.
                    playID = soundPool.play(soundID, volume, volume, 1, repeat, 1f);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "playSound1()->Exception while playing sound " + e.getMessage());
        }

        return playID;
    }

    public void stopSound(int streamID) {
        try {
            soundPool.stop(streamID);
        } catch (Exception e) {
            Log.e(TAG, "stopSound()->Exception while stopping sound " + e.getMessage());
        }
    }

    /**
     * Plays only if R.raw.buttontap was among the ids given to initialize; the same holds for each
     * helper below with its own resource.
     */
    public void playButtonTapSound(Activity context) {
        playSound(context, R.raw.buttontap);
    }

    /**
     * After release the pool cannot play or stop sounds until initialize creates a new one.
     */
    public void release() {
        soundPool.release();
    }

    public void playCountDownRunning(Activity context) {
        playSound(context, R.raw.countdown_running);
    }

    public void playCountDownEnd(Activity context) {
        playSound(context, R.raw.countdown_end);
    }

    public void playDifficultyBeep1(Activity context) {
        playSound(context, R.raw.difficultybeep1);
    }

    public void playDifficultyBeep2(Activity context) {
        playSound(context, R.raw.difficultybeep2);
    }

    public void playDifficultyBeep3(Activity context) {
        playSound(context, R.raw.difficultybeep3);
    }

    public void playDifficultyBeep4(Activity context) {
        playSound(context, R.raw.difficultybeep4);
    }

    private class SoundLoadingCompleteListener implements SoundPool.OnLoadCompleteListener {

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            // Status 0 means success. sampleId equals the value load returned, so it matches the
            // values stored in soundPoolMap.
            if (status == 0) {
                loadedSoundIds.add(sampleId);
            }
        }
    }
}
