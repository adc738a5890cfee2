/*
 * Passes leaderboard-button clicks to whatever callbacks the owning welcome fragment holds when
 * the click happens.
 */
package com.pelrarel.kangaroo.game;

import android.view.View;

class ShowLeaderboardClickListener implements View.OnClickListener {
	
	final WelcomeFragment owner;
	
	ShowLeaderboardClickListener(WelcomeFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.callbacks.onShowLeaderboard();
	}

}
