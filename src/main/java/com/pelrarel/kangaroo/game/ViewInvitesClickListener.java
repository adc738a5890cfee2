/*
 * Forwards view-invites clicks to the owner's current callbacks, passing the checkbox state and
 * the selected Subject's id as they stand at click time.
 */
package com.pelrarel.kangaroo.game;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.pelrarel.kangaroo.model.Subject;

class ViewInvitesClickListener implements View.OnClickListener {
	
	final CheckBox checkBox;
	final Spinner spinner;
	final WelcomeFragment owner;
	
	ViewInvitesClickListener(WelcomeFragment owner, CheckBox allFlashcards, Spinner spinner) {
		this.owner = owner;
		this.checkBox = allFlashcards;
		this.spinner = spinner;
	}
	
	@Override
	public void onClick(View v) {
		// The spinner's selected item is cast to Subject, so its adapter must supply Subject
		// items.
		owner.callbacks.onViewInvites(checkBox.isChecked(), ((Subject) spinner.getSelectedItem()).getId());
	}

}
