/*
 * Forwards achievements-button clicks to the owner's callbacks, read at click time so the
 * currently attached activity handles them.
 */
package com.pelrarel.kangaroo.game;

import android.view.View;

class ShowAchievementsClickListener implements View.OnClickListener {
	
	final WelcomeFragment owner;
	
	ShowAchievementsClickListener(WelcomeFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(android.view.View v) {
		owner.callbacks.onShowAchievements();
	}

}
