/*
 * Forwards sign-in clicks to the welcome fragment's current callbacks; the fragment's controls are
 * left unchanged here.
 */
package com.pelrarel.kangaroo.game;

import android.view.View;

class SignInClickListener implements View.OnClickListener {
	
	final WelcomeFragment owner;
	
	SignInClickListener(WelcomeFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View arg0) {
		owner.callbacks.onSignIn();
	}

}
