/*
 * Reports an INCORRECT answer to the host fragment's AnswerListener on click, and skips the call
 * while the listener is null.
 */
package com.pelrarel.kangaroo.nearby;

import android.view.View;

class IncorrectClickListener implements View.OnClickListener {
	final HostFragment fragment;
	
	IncorrectClickListener(HostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.listener != null) {
			fragment.listener.onAnswered(HostFragment.AnswerResult.INCORRECT);
		}
	}
}
