/*
 * Forwards a click to MultipleChoiceFragment.selectChoice as choice slot 4, passing the layout and
 * index given to the constructor.
 */
package com.pelrarel.kangaroo.quiz;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Same as ChoiceTwoClickListener, but reports choice slot 4 to the host.
 */
class ChoiceFourClickListener implements View.OnClickListener {
	final MultipleChoiceFragment host;
	final RelativeLayout layout;
	final int index;
	
	ChoiceFourClickListener(MultipleChoiceFragment host, RelativeLayout layout, int index) {
		this.host = host;
		this.layout = layout;
		this.index = index;
	}
	
	@Override
	public void onClick(View v) {
		// The slot number is fixed at 4; the clicked view is not used.
		host.selectChoice(4, layout, index);
	}
	
}
