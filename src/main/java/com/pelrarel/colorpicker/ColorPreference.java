package com.pelrarel.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarel.res.ResourceIds;

/**
 * Preference that shows a color swatch, opens the picker on click and stores the chosen color as
 * an int under its key.
 */
public class ColorPreference extends Preference implements
		ColorPickerDialog.OnColorChangedListener {

	/**
	 * Current color value
	 */
	int color;
	/**
	 * Visual swatch
	 */
	private Paint swatchPaint;
	/**
	 * Visual swatch
	 */
	private ShapeDrawable swatchDrawable;
	/**
	 * Visual swatch
	 */
	private ImageView swatchView;
	/**
	 * Context used to inflate the view and open the dialog
	 */
	Context context;

	/**
	 * Constructor, called when a preference file is inflated
	 */
	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Set the swatch paint to the current color
	 */
	private void applyColor() {
		// swatchPaint exists only after onCreateView has run.
		swatchPaint.setColor(color);
	}

	/**
	 * Make sure the displays reflect the most recent color
	 */
	private void refreshSwatch() {
		// The swatch views exist only after onCreateView; before that only the stored value
		// changes.
		if (swatchView != null && swatchDrawable != null) {
			swatchDrawable.getPaint().set(swatchPaint);
			swatchView.postInvalidate();
		}
	}

	/**
	 * Persist the color value under this preference's key
	 * 
	 * @param newColor
	 *            color to store
	 */
	private void persistColor(int newColor) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(getKey(), newColor);
		editor.commit();
	}

	/**
	 * For when the color picker dialog confirms a color
	 * 
	 * @param newColor
	 *            selected color from the color picker
	 */
	@Override
	public void onColorChanged(int newColor) {
		// The change listener can veto: then the color is neither kept, shown nor stored.
		if (callChangeListener(newColor)) {
			color = newColor;
			applyColor();
			refreshSwatch();
			persistColor(newColor);
		}
	}

	/**
	 * Color value has been changed
	 * 
	 * @param newColor
	 *            to set
	 */
	public void setColor(int newColor) {
		// Only the field changes; the swatch and the stored value are left as they were.
		color = newColor;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout colorPreferenceLayout = (LinearLayout) inflater.inflate(
				ResourceIds.LayoutIds.color_preference_layout, null);

		TextView title = (TextView) colorPreferenceLayout
				.findViewById(ResourceIds.ViewIds.color_preference_title);
		title.setText(getTitle());

		swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		swatchPaint.setStrokeWidth(5);

		swatchView = (ImageView) colorPreferenceLayout
				.findViewById(ResourceIds.ViewIds.color_swatch);
		// Applied before the paint is copied into the drawable below, since set takes the paint's
		// state at that moment.
		applyColor();

		swatchDrawable = new ShapeDrawable(new RectShape());
		swatchDrawable.setIntrinsicHeight(50);
		swatchDrawable.setIntrinsicWidth(50);
		// Set paint style
		swatchDrawable.getPaint().set(swatchPaint);
		swatchView.setImageDrawable(swatchDrawable);

		colorPreferenceLayout
				.setOnClickListener(new ColorPreferenceClickListener(this));

		return colorPreferenceLayout;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// 50 is used when the attribute holds no integer.
		return (a.getInt(index, 50));
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		int initialColor;
		if (restoreValue) {
			// Falls back to opaque white when nothing has been stored under the key.
			initialColor = getPersistedInt(Color.WHITE);
		} else {
			initialColor = (Integer) defaultValue;
		}

		// A default is written once, so later restores read it back.
		if (!restoreValue) {
			persistInt(initialColor);
		}

		color = initialColor;
	}
}
