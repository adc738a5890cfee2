package com.pelrarel.kangaroo.game;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrarel.kangaroo.R;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Opens the saved game, creating it if absent, writes the owner's history into it and logs the
 * result. Nothing is written into the owner.
 */
class SnapshotOpenTask extends AsyncTask<Void, Void, Snapshots.OpenSnapshotResult> {
	
	final FlashcardGameFragment owner;
	
	SnapshotOpenTask(FlashcardGameFragment owner) {
		this.owner = owner;
	}
	
	@Override
	protected Snapshots.OpenSnapshotResult doInBackground(Void... params) {
		return Games.Snapshots
                .open(owner.apiClient, owner.getString(R.string.saved_game_name), true).await();
	}
	
	@Override
	protected void onPostExecute(Snapshots.OpenSnapshotResult result) {
        // Runs on the UI thread here. A null return means no usable snapshot was obtained.
        Snapshot snapshot = owner.resolveSaveResult(result);
        if (snapshot != null) {
            Log.i(owner.getString(R.string.log_tag), owner.writeSnapshot(snapshot));
        } else {
            Log.e(owner.getString(R.string.log_tag), "Error opening snapshot: " + result.toString());
        }
	}

}
