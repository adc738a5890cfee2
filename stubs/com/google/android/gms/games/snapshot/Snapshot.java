// Stand-in for Google Play services (not served here): an opened saved game, to be committed.
package com.google.android.gms.games.snapshot;

public final class Snapshot {

    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;
    /** The version of the stored game this was opened at. */
    final int baseVersion;

    Snapshot(SnapshotMetadata metadata, byte[] data, int baseVersion) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(data);
        this.baseVersion = baseVersion;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    @Override
    public String toString() {
        return "Snapshot{" + metadata.uniqueName + ", " + metadata.description + ", modified "
                + metadata.getLastModifiedTimestamp() + "}";
    }
}
