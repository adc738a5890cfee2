/*
 * Forwards play-now clicks to the owner's current callbacks with the all-flashcards checkbox state
 * and the selected Subject's id, both read at click time.
 */
package com.pelrarel.kangaroo.game;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.pelrarel.kangaroo.model.Subject;

class PlayNowClickListener implements View.OnClickListener {
	
	final CheckBox checkBox;
	final Spinner spinner;
	final WelcomeFragment owner;
	
	PlayNowClickListener(WelcomeFragment owner, CheckBox allFlashcards, Spinner spinner) {
		this.owner = owner;
		this.checkBox = allFlashcards;
		this.spinner = spinner;
	}
	
	@Override
	public void onClick(View v) {
		// owner.callbacks is read on each click, so the most recently attached activity receives
		// it.
		owner.callbacks.onPlayNow(checkBox.isChecked(), ((Subject) spinner.getSelectedItem()).getId());
	}

}
