package com.pelrarel.kangaroo.quiz;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Same as the mode-two listener, but reports choice mode 4 to the host.
 */
class ModeFourClickListener implements View.OnClickListener {
	final MultipleChoiceFragment host;
	final RelativeLayout layout;
	final int index;
	
	ModeFourClickListener(MultipleChoiceFragment host, RelativeLayout layout, int index) {
		this.host = host;
		this.layout = layout;
		this.index = index;
	}
	
	@Override
	public void onClick(View v) {
		host.selectChoice(4, layout, index);
	}
	
}
