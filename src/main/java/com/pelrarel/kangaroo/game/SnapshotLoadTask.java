/*
 * Loads the saved game off the main thread and reports the outcome on it. doInBackground opens the
 * named snapshot, creating it if absent, blocks for the result, tries the owner's conflict
 * resolution on a conflict, and hands any snapshot to owner.setSaveData, returning a status code.
 * onPostExecute dismisses the activity's progress dialog and picks a welcome message from that
 * code, clearing the message on success. The task reads the owner's apiClient, resolveSaveResult,
 * setSaveData and gameActivity, so these must be usable while it runs.
 */
package com.pelrarel.kangaroo.game;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrarel.kangaroo.R;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;

class SnapshotLoadTask extends AsyncTask<Void, Void, Integer> {
	
	final FlashcardGameFragment owner;
	
	SnapshotLoadTask(FlashcardGameFragment owner) {
		this.owner = owner;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		Snapshot snapshot = null;
        // await blocks until the open completes, which is why this sits in doInBackground; the
        // true argument creates the snapshot when none exists.
        Snapshots.OpenSnapshotResult result = Games.Snapshots.open(owner.apiClient,
                owner.getString(R.string.saved_game_name), true).await();
        int status = result.getStatus().getStatusCode();
        // 0 is success, 4004 is a snapshot conflict
        if (status == 0) {
            snapshot = result.getSnapshot();
        } else if (status == 4004) {
            snapshot = owner.resolveSaveResult(result);
            if (snapshot != null) {
            	// A resolved conflict is treated as a successful open, so onPostExecute clears the
            	// welcome message.
            	status = 0;
            } else {
                Log.w(owner.getString(R.string.log_tag), "Conflict was not resolved automatically");
            }
        } else {
            Log.e(owner.getString(R.string.log_tag), "Error while loading: " + status);
        }
        // Only a successful open or a resolved conflict reaches here with a snapshot; other codes
        // pass through unchanged.
        if (snapshot != null) {
            try {
                owner.setSaveData(snapshot);
            } catch (IOException ioe) {
                Log.e(owner.getString(R.string.log_tag), owner.getString(R.string.load_game_error) + ioe.getMessage());
                // A read failure is reported as contents unavailable, not as a load.
                status = 4002;
            }
        }
        return Integer.valueOf(status);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		Log.i(owner.getString(R.string.log_tag), "Snapshot loaded: "+result);
		owner.gameActivity.getProgressDialog().dismiss();
		int status = result.intValue();
        // Codes 4000, 4002 and 4005 each get their own message, and 0, including a resolved
        // conflict, clears it.
        if (status == 4000) {
            Log.i(owner.getString(R.string.log_tag), "Error: Snapshot not found");
            owner.gameActivity.showWelcomeMessage(R.string.snapshot_not_found);
        } else if (status == 4002) {
            Log.i(owner.getString(R.string.log_tag), "Error: Snapshot contents unavailable");
            owner.gameActivity.showWelcomeMessage(R.string.snapshot_unavailable);
        } else if (status == 4005) {
            Log.i(owner.getString(R.string.log_tag), "Error: Snapshot folder unavailable");
            owner.gameActivity.showWelcomeMessage(R.string.snapshot_folder_unavailable);
        } else if (status == 0) {
            owner.gameActivity.clearWelcomeMessage();
        } else {
            // An unresolved conflict (4004) or any code not listed above: nothing was loaded.
            owner.gameActivity.showWelcomeMessage(R.string.snapshot_unavailable);
        }
	}

}
