// Stand-in for Google Play services (not served here): what is known of a saved game.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {

    final String uniqueName;
    final String description;
    private final long lastModifiedTimestamp;

    SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }
}
