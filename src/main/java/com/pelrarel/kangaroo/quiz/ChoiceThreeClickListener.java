/*
 * Forwards a click to MultipleChoiceFragment.selectChoice as choice slot 3, passing the layout and
 * index given to the constructor.
 */
package com.pelrarel.kangaroo.quiz;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Same as ChoiceTwoClickListener, but reports choice slot 3 to the host.
 */
class ChoiceThreeClickListener implements View.OnClickListener {
	final MultipleChoiceFragment host;
	final RelativeLayout layout;
	final int index;
	
	ChoiceThreeClickListener(MultipleChoiceFragment host, RelativeLayout layout, int index) {
		this.host = host;
		this.layout = layout;
		this.index = index;
	}
	
	@Override
	public void onClick(View v) {
		// The slot number is fixed at 3; the clicked view is not used.
		host.selectChoice(3, layout, index);
	}
	
}
