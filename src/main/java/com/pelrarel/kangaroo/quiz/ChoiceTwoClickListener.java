package com.pelrarel.kangaroo.quiz;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Forwards a click to the host fragment as choice slot 2, with the layout and index fixed when the
 * listener was built.
 */
class ChoiceTwoClickListener implements View.OnClickListener {
	final MultipleChoiceFragment host;
	final RelativeLayout layout;
	final int index;
	
	ChoiceTwoClickListener(MultipleChoiceFragment host, RelativeLayout layout, int index) {
		this.host = host;
		this.layout = layout;
		this.index = index;
	}
	
	@Override
	public void onClick(View v) {
		host.selectChoice(2, this.layout, this.index);
	}
	
}
