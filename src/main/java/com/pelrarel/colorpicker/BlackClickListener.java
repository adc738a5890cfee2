/*
 * Sets the dialog's selection to black on click, copies it into the middle entry of the shade
 * gradient when that array is long enough, then redraws both previews.
 */
package com.pelrarel.colorpicker;

import android.graphics.Color;
import android.view.View;

class BlackClickListener implements View.OnClickListener {

	final ColorPickerDialog dialog;
	
	BlackClickListener (ColorPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.selectedPaint.setColor(Color.BLACK);
		if (dialog.detailColors != null && dialog.detailColors.length > 2) {
			dialog.detailColors[1] = dialog.selectedPaint.getColor();
		}
		dialog.updatePreviews();
	}
}
