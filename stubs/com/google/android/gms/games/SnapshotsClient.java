/*
 * Stand-in for the game service's saved-games client: opens a named save of the signed-in
 * player (creating an empty one when asked), and commits what was written to it. Saves are
 * kept Base64-encoded in the app's own data (see GameServiceStore). With one store there is
 * never a conflict, so every open gives the data. A save only read is discarded and closed.
 */
package com.google.android.gms.games;

import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class SnapshotsClient {

    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private final GameServiceStore store;

    SnapshotsClient(GameServiceStore store) {
        this.store = store;
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (!store.signedIn()) {
            return Tasks.forException(GameServiceStore.signInRequired());
        }
        String key = store.key("snapshot", name);
        String stored = store.prefs.getString(key, null);
        if (stored == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new ApiException(
                        new Status(CommonStatusCodes.ERROR, "No saved game named " + name)));
            }
            stored = "";
            store.prefs.edit().putString(key, stored).commit();
        }
        byte[] data = Base64.decode(stored, Base64.NO_WRAP);
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, data)));
    }

    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        if (!store.signedIn()) {
            return Tasks.forException(GameServiceStore.signInRequired());
        }
        byte[] data;
        try {
            data = snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        snapshot.getSnapshotContents().close();
        String key = store.key("snapshot", snapshot.getName());
        store.prefs.edit()
                .putString(key, Base64.encodeToString(data, Base64.NO_WRAP))
                .putString(key + "/description", change.getDescription())
                .commit();
        return Tasks.forResult(null);
    }

    /** Closes a save that was only read; nothing is written. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        return Tasks.forResult(null);
    }

    /** Result of an open: the save's data (a conflict never happens here). */
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
