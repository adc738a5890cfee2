/*
 * Handles sign-out clicks: it notifies the owner's callbacks first, then switches the owner's
 * controls to the signed-out layout, restoring the sign-in text and button and disabling the four
 * buttons that need a signed-in player.
 */
package com.pelrarel.kangaroo.game;

import android.view.View;

import com.pelrarel.kangaroo.R;

class SignOutClickListener implements View.OnClickListener {
	
	final WelcomeFragment owner;
	
	SignOutClickListener(WelcomeFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.callbacks.onSignOut();
		owner.signOutButton.setVisibility(View.GONE);
		owner.explanationText.setText(owner.getString(R.string.sign_in_explanation));
		owner.signInButton.setVisibility(View.VISIBLE);
		owner.signInButton.setEnabled(true);
		owner.signOutButton.setVisibility(View.GONE);
		owner.inviteButton.setEnabled(false);
		owner.viewInvitesButton.setEnabled(false);
		owner.leaderboardButton.setEnabled(false);
		owner.achievementsButton.setEnabled(false);
	}
	

}
