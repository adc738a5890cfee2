/*
 * Watches the hex field and accepts either seven characters starting with '#' or six without one,
 * to which '#' is prepended. The code must pass NumberWords.isHexColorCode before it is parsed and
 * applied like a quick color. Any other length is ignored, so partly typed codes leave the color
 * as it was.
 */
package com.pelrarel.colorpicker;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import com.pelrarel.app.NumberWords;

class HexTextWatcher implements TextWatcher {
	
	final ColorPickerDialog dialog;
	
	HexTextWatcher (ColorPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			if (s.charAt(0) == '#') {
				if (s.length() == 7) {
					String code = s.toString();
					if (NumberWords.isHexColorCode(code)) {
						// Color.parseColor gives a six-digit code full alpha, so the selection is
						// always opaque here.
						dialog.selectedPaint.setColor(Color.parseColor(code));
						if (dialog.detailColors != null && dialog.detailColors.length > 2) {
							dialog.detailColors[1] = dialog.selectedPaint.getColor();
						}
						dialog.updatePreviews();
					}
				}
			} else if (s.length() == 6) {
				String code = "#" + s.toString();
				if (NumberWords.isHexColorCode(code)) {
					dialog.selectedPaint.setColor(Color.parseColor(code));
					if (dialog.detailColors != null && dialog.detailColors.length > 2) {
						dialog.detailColors[1] = dialog.selectedPaint.getColor();
					}
					dialog.updatePreviews();
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
