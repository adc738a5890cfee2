package com.pelrarel.kangaroo.game;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.pelrarel.kangaroo.model.Subject;

/**
 * Forwards accept-invitation clicks to the currently attached host, with the checkbox state and
 * the selected Subject read at click time as the game source.
 */
class AcceptInvitationClickListener implements View.OnClickListener {
	
	final CheckBox checkBox;
	final Spinner spinner;
	final WelcomeFragment owner;
	
	AcceptInvitationClickListener(WelcomeFragment owner, CheckBox allFlashcards, Spinner spinner) {
		this.owner = owner;
		this.checkBox = allFlashcards;
		this.spinner = spinner;
	}
	
	@Override
	public void onClick(android.view.View v) {
		owner.callbacks.onAcceptInvitation(checkBox.isChecked(), ((Subject) spinner.getSelectedItem()).getId());
	}
}
