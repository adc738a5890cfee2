/*
 * On click, asks the type fragment's listener to start a matching quiz.
 */
package com.pelrarel.kangaroo.quiz;

import android.view.View;
import android.widget.EditText;

class MatchingClickListener implements View.OnClickListener {

	final QuizTypeFragment fragment;
	final EditText countEntry;
	
	MatchingClickListener(QuizTypeFragment fragment, EditText countEntry) {
		this.fragment = fragment;
		this.countEntry = countEntry;
	}

	@Override
	public void onClick(View v) {

		String input = countEntry.getText().toString();
		// The count field is read when the button is clicked: when it is empty the quiz gets 20
		// questions, and otherwise it gets the parsed number.
		int questionCount = !input.isEmpty() ? Integer.parseInt(input) : 20;

		fragment.listener.onQuizStarted(
			QuizTypeFragment.QuizType.MATCHING, questionCount);
	}
}
