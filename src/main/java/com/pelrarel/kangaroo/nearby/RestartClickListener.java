package com.pelrarel.kangaroo.nearby;

import android.view.View;

class RestartClickListener implements View.OnClickListener {
	final HostFragment fragment;
	
	RestartClickListener(HostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Buttons are restored before onQuizRestart, so the listener already sees the answering state;
		// this reverses showFinished.
		fragment.restartButton.setVisibility(View.GONE);
		fragment.skipButton.setVisibility(View.VISIBLE);
		fragment.correctButton.setVisibility(View.VISIBLE);
		fragment.incorrectButton.setVisibility(View.VISIBLE);
		
		if (fragment.listener != null) {
			fragment.listener.onQuizRestart();
		}
	}
}
