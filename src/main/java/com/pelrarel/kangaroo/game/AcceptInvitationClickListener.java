package com.pelrarel.kangaroo.game;

import android.view.View;

/**
 * Forwards accept-invitation clicks to the currently attached host.
 */
class AcceptInvitationClickListener implements View.OnClickListener {
	
	final WelcomeFragment owner;
	
	AcceptInvitationClickListener(WelcomeFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(android.view.View v) {
		owner.callbacks.onAcceptInvitation();
	}
}
