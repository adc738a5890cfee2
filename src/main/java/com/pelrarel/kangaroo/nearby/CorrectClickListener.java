/*
 * Reports a CORRECT answer to the host fragment's AnswerListener on click, and does nothing while
 * that listener is null.
 */
package com.pelrarel.kangaroo.nearby;

import android.view.View;

class CorrectClickListener implements View.OnClickListener {
	final HostFragment fragment;
	
	CorrectClickListener(HostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.listener != null) {
			fragment.listener.onAnswered(HostFragment.AnswerResult.CORRECT);
		}
	}
}
