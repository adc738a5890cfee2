// Stand-in for Google Play services (not served here): the bytes of an opened saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {

    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public synchronized byte[] readFully() throws IOException {
        return data.clone();
    }

    synchronized byte[] bytes() {
        return data.clone();
    }

    public synchronized boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
