package com.pelrarel.kangaroo.quiz;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Same as the mode-two listener, but reports choice mode 3 to the host.
 */
class ModeThreeClickListener implements View.OnClickListener {
	final MultipleChoiceFragment host;
	final RelativeLayout layout;
	final int index;
	
	ModeThreeClickListener(MultipleChoiceFragment host, RelativeLayout layout, int index) {
		this.host = host;
		this.layout = layout;
		this.index = index;
	}
	
	@Override
	public void onClick(View v) {
		host.selectChoice(3, layout, index);
	}
	
}
