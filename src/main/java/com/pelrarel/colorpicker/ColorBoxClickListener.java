package com.pelrarel.colorpicker;

import android.view.View;

/**
 * Listener for clicks on the dialog's selection box, which confirms the color and closes the dialog
 * 
 *
 */
class ColorBoxClickListener implements View.OnClickListener {

	final ColorPickerDialog dialog;
	
	ColorBoxClickListener (ColorPickerDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// The color goes to the listener first; dismissing alone would drop the choice.
		dialog.listener.onColorChanged(dialog.selectedPaint.getColor());
		dialog.dismiss();
	}
}
