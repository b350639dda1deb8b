/*
 * Stand-in for the game service's achievements client: records the signed-in player's
 * unlocked achievements and incremented steps in the app's own data (see GameServiceStore),
 * and gives the intent of the service's achievements screen.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final GameServiceStore store;

    AchievementsClient(GameServiceStore store) {
        this.store = store;
    }

    public void unlock(String achievementId) {
        if (!store.signedIn()) {
            return;
        }
        store.prefs.edit().putBoolean(store.key("achievement", achievementId) + "/unlocked", true).commit();
    }

    public void increment(String achievementId, int numSteps) {
        if (!store.signedIn()) {
            return;
        }
        String key = store.key("achievement", achievementId) + "/steps";
        store.prefs.edit().putInt(key, store.prefs.getInt(key, 0) + numSteps).commit();
    }

    public Task<Intent> getAchievementsIntent() {
        if (!store.signedIn()) {
            return Tasks.forException(GameServiceStore.signInRequired());
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
