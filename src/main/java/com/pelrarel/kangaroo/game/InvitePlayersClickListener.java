/*
 * Forwards invite-players clicks to the owner's current callbacks, passing the checkbox state and
 * the id of the spinner's selected Subject, both read at click time.
 */
package com.pelrarel.kangaroo.game;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.pelrarel.kangaroo.model.Subject;

class InvitePlayersClickListener implements View.OnClickListener {
	
	final CheckBox checkBox;
	final Spinner spinner;
	final WelcomeFragment owner;
	
	InvitePlayersClickListener(WelcomeFragment owner, CheckBox allFlashCards, Spinner spinner) {
		this.owner = owner;
		this.checkBox = allFlashCards;
		this.spinner = spinner;
	}
	
	@Override
	public void onClick(android.view.View v) {
		// The selected item is cast to Subject, so the spinner's adapter must supply Subject
		// items.
		owner.callbacks.onInvitePlayers(checkBox.isChecked(), ((Subject) spinner.getSelectedItem()).getId());
	};

}
