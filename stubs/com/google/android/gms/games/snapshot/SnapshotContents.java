/*
 * Stand-in for the bytes of an opened saved game: read and replaced until the save is
 * committed or discarded, after which they are closed.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {

    private byte[] data;
    private boolean closed;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public byte[] readFully() throws IOException {
        if (closed) {
            throw new IOException("Saved game contents are closed");
        }
        return data.clone();
    }

    /** Replaces the contents; false once they are closed. */
    public boolean writeBytes(byte[] content) {
        if (closed) {
            return false;
        }
        data = content.clone();
        return true;
    }

    /** Called when the save is committed or discarded; later reads fail and writes are refused. */
    public void close() {
        closed = true;
    }
}
