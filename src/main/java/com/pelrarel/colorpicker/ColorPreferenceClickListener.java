package com.pelrarel.colorpicker;

import android.view.View;

/**
 * Listener class for clicks to open up the color picker dialog
 * 
 *
 */
class ColorPreferenceClickListener implements View.OnClickListener {
	
	final ColorPreference preference;
		
	ColorPreferenceClickListener (ColorPreference pref) {
		this.preference = pref;
	}

	@Override
	public void onClick(View v) {
		// A fresh dialog per click, seeded with the current color; the preference itself receives
		// the result.
		new ColorPickerDialog(preference.context, preference, preference.color).show();
	}
}
