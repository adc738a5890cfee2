// Stand-in for Google Play services (not served here): each player's saved games, kept in
// memory. A commit from a snapshot opened before the last commit is kept as a conflict: the next
// open then reports it (status 4004) with both versions, and the next commit settles it.
// failNextOpen (not a Play services member) lets a run have the next open fail with a status.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public final class Snapshots {

    private static final int STATUS_OK = 0;
    private static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    private static final int STATUS_SNAPSHOT_CONFLICT = 4004;

    public static final class OpenSnapshotResult implements Result {

        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    public static final class CommitSnapshotResult implements Result {

        /**
         * In this stub every commit reports status 0, whereas Play services can answer a commit
         * with a failure status, so a caller's error branch for commits is never reached here.
         */
        private final Status status = new Status(STATUS_OK);

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /** A stored saved game: its bytes and metadata, its version, and a conflicting commit. */
    private static final class Stored {
        byte[] data = new byte[0];
        SnapshotMetadata metadata;
        int version;
        byte[] conflictData;
        SnapshotMetadata conflictMetadata;
    }

    private final Map<String, Map<String, Stored>> savedByPlayer = new HashMap<>();
    private int nextOpenStatus = STATUS_OK;

    public Snapshots() {
    }

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName,
                                                               boolean createIfNotFound) {
        if (nextOpenStatus != STATUS_OK) {
            int status = nextOpenStatus;
            nextOpenStatus = STATUS_OK;
            return new PendingResult<>(new OpenSnapshotResult(status, null, null));
        }
        Map<String, Stored> saved = saved(client);
        Stored stored = saved.get(fileName);
        if (stored == null) {
            if (!createIfNotFound) {
                return new PendingResult<>(new OpenSnapshotResult(STATUS_SNAPSHOT_NOT_FOUND, null, null));
            }
            stored = new Stored();
            stored.metadata = new SnapshotMetadata(fileName, null, System.currentTimeMillis());
            saved.put(fileName, stored);
        }
        Snapshot snapshot = new Snapshot(stored.metadata, stored.data, stored.version);
        if (stored.conflictData == null) {
            return new PendingResult<>(new OpenSnapshotResult(STATUS_OK, snapshot, null));
        }
        Snapshot conflicting = new Snapshot(stored.conflictMetadata, stored.conflictData, stored.version);
        return new PendingResult<>(new OpenSnapshotResult(STATUS_SNAPSHOT_CONFLICT, snapshot, conflicting));
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(
            GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        String fileName = snapshot.getMetadata().uniqueName;
        Stored stored = saved(client).get(fileName);
        SnapshotMetadata metadata = new SnapshotMetadata(fileName, metadataChange.description,
                System.currentTimeMillis());
        byte[] data = snapshot.getSnapshotContents().bytes();
        if (snapshot.baseVersion == stored.version) {
            stored.data = data;
            stored.metadata = metadata;
            stored.version++;
            stored.conflictData = null;
            stored.conflictMetadata = null;
        } else {
            stored.conflictData = data;
            stored.conflictMetadata = metadata;
        }
        return new PendingResult<>(new CommitSnapshotResult());
    }

    /** The next open answers with this status and no saved game. */
    public synchronized void failNextOpen(int statusCode) {
        nextOpenStatus = statusCode;
    }

    private Map<String, Stored> saved(GoogleApiClient client) {
        String playerId = Games.Players.getCurrentPlayerId(client);
        if (!savedByPlayer.containsKey(playerId)) {
            savedByPlayer.put(playerId, new HashMap<String, Stored>());
        }
        return savedByPlayer.get(playerId);
    }
}
