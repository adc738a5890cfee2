/*
 * On click, tells the menu fragment's MainMenuListener that guest mode was chosen by passing
 * "GUEST".
 */
package com.pelrarel.kangaroo.nearby;

import android.view.View;

class GuestClickListener implements View.OnClickListener {
	final MainMenuFragment fragment;
	
	GuestClickListener(MainMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.listener.onModeSelected("GUEST");
	}
}
