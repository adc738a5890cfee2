/*
 * On click, tells the menu fragment's MainMenuListener that host mode was chosen by passing
 * "HOST".
 */
package com.pelrarel.kangaroo.nearby;

import android.view.View;

class HostClickListener implements View.OnClickListener {

	final MainMenuFragment fragment;
	
	HostClickListener(MainMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.listener.onModeSelected("HOST");
	}
}
