/*
 * Stand-in for the game service's leaderboards client: keeps the signed-in player's best
 * score per leaderboard in the app's own data (see GameServiceStore), gives it back, and gives
 * the intent of the service's leaderboards screen.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    private final GameServiceStore store;

    LeaderboardsClient(GameServiceStore store) {
        this.store = store;
    }

    /** Keeps the score if it beats the player's best on that leaderboard. */
    public void submitScore(String leaderboardId, long score) {
        if (!store.signedIn()) {
            return;
        }
        String key = store.key("leaderboard", leaderboardId);
        if (!store.prefs.contains(key) || score > store.prefs.getLong(key, Long.MIN_VALUE)) {
            store.prefs.edit().putLong(key, score).commit();
        }
    }

    /** The player's best score; get() is null when none was submitted. One store serves every span and collection. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(
            String leaderboardId, int timeSpan, int collection) {
        if (!store.signedIn()) {
            return Tasks.forException(GameServiceStore.signInRequired());
        }
        String key = store.key("leaderboard", leaderboardId);
        LeaderboardScore score = store.prefs.contains(key)
                ? new LeaderboardScore(store.prefs.getLong(key, 0L)) : null;
        return Tasks.forResult(new AnnotatedData<>(score));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        if (!store.signedIn()) {
            return Tasks.forException(GameServiceStore.signInRequired());
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARDS));
    }
}
