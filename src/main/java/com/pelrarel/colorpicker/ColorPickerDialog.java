/*
 * Shows a color picker: onCreate scales the pixel sizes by screen density, builds the wheel,
 * selection and shade paints, then inflates the layout and hands it to initViews, which draws each
 * preview and attaches the listeners. Touches on the wheel turn the angle into a hue from
 * hueColors, and touches on the shade strip blend along detailColors (black, current color,
 * white). The wheel, quick-color and hex inputs also write the middle entry of detailColors, while
 * a shade pick leaves it alone, so the strip keeps its gradient. A selection box click or the back
 * key hands the color to the listener and closes the dialog.
 */
package com.pelrarel.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrarel.res.ResourceIds;

/**
 * A dialog that lets the user pick a color from a color wheel, a shade gradient,
 * quick color boxes or a hex entry.
 * 
 */
public class ColorPickerDialog extends Dialog {

	/**
	 * Interface to notify whoever is interested of the change in the dialog
	 * 
	 *
	 */
	public interface OnColorChangedListener {
		/**
		 * When the user confirms the selection, the color value is pushed out to the listener
		 * 
		 * @param color final color value
		 */
		void onColorChanged(int color);
	}
    
	/**
	 * Possible color wheel colors
	 */
	private int[] hueColors;
	/**
	 * These sizes are in unscaled units; onCreate multiplies each by density before initViews
	 * reads them, and the int compound assignment truncates, so margin 7 at density 1.5 becomes
	 * 10.
	 */
	private int selectionBoxSize = 60;
	private int quickColorSize = 40;
	private int padding = 24;
	private int margin = 7;
	private int detailHeight = 180;
	private int detailWidth = 40;
	/**
	 * wheelMin and wheelMax are the corners of the ring's bounding square in bitmap pixels, and
	 * wheelMin is also the ring's stroke width.
	 */
	private int wheelMin = 32;
	private int wheelMax = 160;
	
	private ImageView selectionBox;
	private ImageView colorWheel;
	private ImageView detailBox;
	private RelativeLayout layout;
	
	/**
	 * Current color selection
	 */
	Paint selectedPaint;
	/**
	 * Black, current color and white, for the shade gradient
	 */
	int[] detailColors;
	/**
	 * Listener for color change callbacks
	 */
	OnColorChangedListener listener;
	/**
	 * Paint for the color wheel
	 */
	private Paint circlePaint;
	/**
	 * Preview of most recent color settings
	 */
	private Paint detailPaint;
	/**
	 * Color selection box, confirms the color on click
	 */
	private ShapeDrawable selectionDrawable;
	/**
	 * Preview of most recent color settings
	 */
	private ShapeDrawable detailDrawable;
	/**
	 * Gradient of the shade preview
	 */
	private Shader detailShader;
	/**
	 * Initial color base
	 */
	private int initialColor;

	/**
	 * Interpolate between two color components, based on fractional value
	 * 
	 * @param a first component value
	 * @param b second component value
	 * @param proportion fractional value
	 * @return interpolated component value
	 */
	private int interpolate(int a, int b, float proportion) {
		// The difference is scaled and rounded before being added back, so a=0, b=255,
		// proportion=0.5 gives 0 + round(127.5) = 128.
		return (a + Math.round(proportion * (b - a)));
	}

	/**
	 * Interpolate between the colors, on the basis of the given value
	 * 
	 * @param colors input color array
	 * @param unit value to compare for color selection
	 * @return color result
	 */
	private int interpolateColor(int[] colors, float unit) {
		// Clamping both ends also keeps i + 1 inside the array below, since unit is strictly
		// between 0 and 1 from here on.
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}

		// Scales unit onto the gaps between entries and keeps the fraction within one gap; with
		// the seven hue colors, unit 0.25 gives p = 1.5, so i = 1 and p = 0.5.
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;

		int c0 = colors[i];
		int c1 = colors[i + 1];
		// Each channel is blended on its own; for the 0.25 example, magenta to blue gives red 255
		// + round(-127.5) = 128, so the result is alpha 255, red 128, green 0, blue 255.
		int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
		int r = interpolate(Color.red(c0), Color.red(c1), p);
		int g = interpolate(Color.green(c0), Color.green(c1), p);
		int b = interpolate(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);
	}

	/**
	 * Constructor
	 * 
	 * @param context Activity context
	 * @param listener Activity listener for changes
	 * @param initialColor Initial color base, if any
	 */
	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		// Only stores the arguments; the paints and views the listeners rely on are created in
		// onCreate, when the dialog is first shown.
		super(context);

		this.listener = listener;
		this.initialColor = initialColor;
	}
	
	/**
	 * Initialize views for this dialog
	 */
	private void initViews() {
		// Selection box, a click confirms the color and closes the dialog
		selectionBox = (ImageView) layout.findViewById(ResourceIds.ViewIds.color_selection_box);
		// With no shape given, the drawable fills its bounds with its paint, and the intrinsic
		// size is what the ImageView wraps to.
		selectionDrawable = new ShapeDrawable();
		selectionDrawable.setIntrinsicHeight(selectionBoxSize);
		selectionDrawable.setIntrinsicWidth(selectionBoxSize);
	    
		// Set paint style
		selectionDrawable.getPaint().set(selectedPaint);
		selectionBox.setImageDrawable(selectionDrawable);
		selectionBox.setOnClickListener(new ColorBoxClickListener(this));
			
		// Color wheel
		colorWheel = (ImageView) layout.findViewById(ResourceIds.ViewIds.color_selection_wheel);
        // The bitmap is 200 density-scaled pixels square, which holds the ring: at density 1 the
        // square spans 32 to 160 and the 32-pixel stroke reaches out to 176.
        final int size = (int) (200 * BitmapUtils.getDensity(getContext()));
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(b);
		Rect currRect = new Rect(wheelMin, wheelMin, wheelMax, wheelMax);
		// circlePaint has the STROKE style, so the oval is drawn as a ring colored by the sweep
		// gradient rather than as a filled disc.
		cv.drawOval(new RectF(currRect), circlePaint);
		colorWheel.setImageBitmap(b);
		
		// Shades of the current color
		detailBox = (ImageView) layout.findViewById(ResourceIds.ViewIds.detailed_color_selection_box);
		detailDrawable = new ShapeDrawable();
		detailDrawable.setIntrinsicHeight(detailHeight);
		detailDrawable.setIntrinsicWidth(detailWidth);
	    // The copied detailPaint carries the black-color-white gradient set up in onCreate.
	    detailDrawable.getPaint().set(detailPaint);
	   	detailBox.setImageDrawable(detailDrawable);
	    
	    // Quick colors
	    // Blue
	   	ImageView blueView = (ImageView) layout.findViewById(ResourceIds.ViewIds.quick_color_one);
	   	ShapeDrawable blueBox = new ShapeDrawable();
	   	blueBox.setIntrinsicHeight(quickColorSize);
	   	blueBox.setIntrinsicWidth(quickColorSize);
	   	Paint bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	   	bluePaint.setColor(Color.BLUE);
	   	bluePaint.setStrokeWidth(5);
	   	blueBox.getPaint().set(bluePaint);
	   	blueView.setImageDrawable(blueBox);
	   	blueView.setOnClickListener(new BlueClickListener(this));
	    
	    // Cyan
	   	ImageView cyanView = (ImageView) layout.findViewById(ResourceIds.ViewIds.quick_color_two);
	   	ShapeDrawable cyanBox = new ShapeDrawable();
	   	cyanBox.setIntrinsicHeight(quickColorSize);
	   	cyanBox.setIntrinsicWidth(quickColorSize);
	   	Paint cyanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	   	cyanPaint.setColor(Color.CYAN);
	   	cyanPaint.setStrokeWidth(5);
	   	cyanBox.getPaint().set(cyanPaint);
	   	cyanView.setImageDrawable(cyanBox);
	   	cyanView.setOnClickListener(new CyanClickListener(this));
	    
	    // Green
	   	ImageView greenView = (ImageView) layout.findViewById(ResourceIds.ViewIds.quick_color_three);
	   	ShapeDrawable greenBox = new ShapeDrawable();
	   	greenBox.setIntrinsicHeight(quickColorSize);
	   	greenBox.setIntrinsicWidth(quickColorSize);
	   	Paint greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	   	greenPaint.setColor(Color.GREEN);
	   	greenPaint.setStrokeWidth(5);
	   	greenBox.getPaint().set(greenPaint);
	   	greenView.setImageDrawable(greenBox);
	   	greenView.setOnClickListener(new GreenClickListener(this));
	   	
	   	// Magenta
	    ImageView magentaView = (ImageView) layout.findViewById(ResourceIds.ViewIds.quick_color_four);
	   	ShapeDrawable magentaBox = new ShapeDrawable();
	   	magentaBox.setIntrinsicHeight(quickColorSize);
	   	magentaBox.setIntrinsicWidth(quickColorSize);
	   	Paint magentaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	   	magentaPaint.setColor(Color.MAGENTA);
	   	magentaPaint.setStrokeWidth(5);
	   	magentaBox.getPaint().set(magentaPaint);
	   	magentaView.setImageDrawable(magentaBox);
	   	magentaView.setOnClickListener(new MagentaClickListener(this));
	    
	    // Red
	   	ImageView redView = (ImageView) layout.findViewById(ResourceIds.ViewIds.quick_color_five);
	   	ShapeDrawable redBox = new ShapeDrawable();
	   	redBox.setIntrinsicHeight(quickColorSize);
	   	redBox.setIntrinsicWidth(quickColorSize);
	   	Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	   	redPaint.setColor(Color.RED);
	   	redPaint.setStrokeWidth(5);
	   	redBox.getPaint().set(redPaint);
	   	redView.setImageDrawable(redBox);
	   	redView.setOnClickListener(new RedClickListener(this));
	   	
	   	// Yellow
	   	ImageView yellowView = (ImageView) layout.findViewById(ResourceIds.ViewIds.quick_color_six);
	   	ShapeDrawable yellowBox = new ShapeDrawable();
	   	yellowBox.setIntrinsicHeight(quickColorSize);
	   	yellowBox.setIntrinsicWidth(quickColorSize);
	   	Paint yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	   	yellowPaint.setColor(Color.YELLOW);
	   	yellowPaint.setStrokeWidth(5);
	   	yellowBox.getPaint().set(yellowPaint);
	   	yellowView.setImageDrawable(yellowBox);
	   	yellowView.setOnClickListener(new YellowClickListener(this));
	   	
	   	// Black
	   	ImageView blackView = (ImageView) layout.findViewById(ResourceIds.ViewIds.quick_color_seven);
	   	ShapeDrawable blackBox = new ShapeDrawable();
	   	blackBox.setIntrinsicHeight(quickColorSize);
	   	blackBox.setIntrinsicWidth(quickColorSize);
	   	Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	   	blackPaint.setColor(Color.BLACK);
	   	blackPaint.setStrokeWidth(5);
	   	blackBox.getPaint().set(blackPaint);
	   	blackView.setImageDrawable(blackBox);
	   	blackView.setOnClickListener(new BlackClickListener(this));
	   	
	   	// White
	   	ImageView whiteView = (ImageView) layout.findViewById(ResourceIds.ViewIds.quick_color_eight);
	   	ShapeDrawable whiteBox = new ShapeDrawable();
	   	whiteBox.setIntrinsicHeight(quickColorSize);
	   	whiteBox.setIntrinsicWidth(quickColorSize);
	   	Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	   	whitePaint.setColor(Color.WHITE);
	   	whitePaint.setStrokeWidth(5);
	   	whiteBox.getPaint().set(whitePaint);
	   	whiteView.setImageDrawable(whiteBox);
	   	whiteView.setOnClickListener(new WhiteClickListener(this));
	   	
	   	EditText hexEntry = (EditText) layout.findViewById(ResourceIds.ViewIds.hex_text_entry);
	   	// Typed hex codes update the selection through the watcher as the text changes.
	   	hexEntry.addTextChangedListener(new HexTextWatcher(this));
	}
	
	/**
	 * Make sure the displays reflect the most recent color
	 */
	final void updatePreviews() {
		// The null checks skip previews that initViews has not yet set up.
		if (selectionBox != null && selectionDrawable != null) {
			selectionDrawable.getPaint().set(selectedPaint);
			selectionBox.postInvalidate();
		}
		
		if (detailDrawable != null && detailBox != null) {
			// A new gradient is built from detailColors on each call, so the strip picks up a
			// changed middle color; it runs from black at the top-left corner to white at the
			// bottom-right.
			detailShader = new LinearGradient(0, 0, detailWidth, detailHeight, detailColors, null, Shader.TileMode.CLAMP);
			detailPaint.setShader(detailShader);
			detailDrawable.getPaint().set(detailPaint);
			detailBox.postInvalidate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Red appears at both ends so the sweep closes without a seam and interpolateColor gives
		// the same color at unit 0 and 1.
		hueColors = new int[] {
				Color.RED,
				Color.MAGENTA,
				Color.BLUE,
				Color.CYAN,
				Color.GREEN,
				Color.YELLOW,
				Color.RED};
		
		// Scaling must happen here, before the shaders and initViews read these sizes; at density
		// 2, wheelMin becomes 64, wheelMax 320, and the wheel bitmap 400 pixels square.
		selectionBoxSize *= BitmapUtils.getDensity(getContext());
		quickColorSize *= BitmapUtils.getDensity(getContext());
		padding *= BitmapUtils.getDensity(getContext());
		margin *= BitmapUtils.getDensity(getContext());
		detailHeight *= BitmapUtils.getDensity(getContext());
		detailWidth *= BitmapUtils.getDensity(getContext());
		wheelMin *= BitmapUtils.getDensity(getContext());
		wheelMax *= BitmapUtils.getDensity(getContext());
		
		// Centered in the middle of the wheel bitmap; the sweep starts on the positive x axis and
		// advances with increasing screen angle, the same direction as the atan2 mapping in
		// onTouchEvent.
		Shader s = new SweepGradient(100 * BitmapUtils.getDensity(getContext()), 100 * BitmapUtils.getDensity(getContext()), hueColors, null);
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setShader(s);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(wheelMin);
		
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setColor(initialColor);
		selectedPaint.setStrokeWidth(5);
		
		// Three entries, with the selected color in the middle; the listeners check for this
		// length before writing index 1.
		detailColors = new int[3];
		detailColors[0] = Color.BLACK;
		detailColors[1] = selectedPaint.getColor();
		detailColors[2] = Color.WHITE;
		detailShader = new LinearGradient(0, 2, detailWidth, detailHeight, detailColors, null, Shader.TileMode.CLAMP);
		
		detailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		detailPaint.setStyle(Paint.Style.FILL);
		detailPaint.setShader(detailShader);
		
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // initViews looks up every child in this layout, so it has to be inflated first.
	    layout = (RelativeLayout) inflater.inflate(ResourceIds.LayoutIds.color_picker_layout, null);

	    initViews();

		setContentView(layout);
		setTitle(getContext().getString(ResourceIds.StringIds.color_preview));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also confirms the current color, like a selection box click, and returns true so
		// the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			listener.onColorChanged(selectedPaint.getColor());
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both rectangles are read again on each event, so the hit tests follow the current
		// layout.
		Rect wheelBox = new Rect();
		colorWheel.getGlobalVisibleRect(wheelBox);
		
		Rect shadeBox = new Rect();
		detailBox.getGlobalVisibleRect(shadeBox);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The hit test covers the whole wheel rectangle, corners outside the ring included.
			if (wheelBox.contains((int) event.getX(), (int) event.getY())) { 
				final float px = wheelBox.exactCenterX();
				final float py = wheelBox.exactCenterY();
				final float twoPI = 6.283185f;
				
				// Angle around the wheel center, as a fraction of a full turn
				float angle = (float) Math.atan2(event.getY() - py, event.getX() - px);
				// atan2 returns an angle in (-π, π], so unit falls in (-0.5, 0.5] and negatives
				// are shifted up by one; a touch straight below the center gives π/2, unit 0.25,
				// the magenta-blue midpoint.
				float unit = angle/twoPI;
				if(unit < 0) {
				    unit += 1;
				}

				selectedPaint.setColor(interpolateColor(hueColors, unit));
				
				// Moving the middle entry makes the shade strip follow the newly chosen hue.
				if (detailColors != null && detailColors.length > 2) {
					detailColors[1] = selectedPaint.getColor();
				}
				updatePreviews();
			} else if (shadeBox.contains((int) event.getX(), (int) event.getY())) {
				// Only the vertical distance counts: at density 1, a touch 45 pixels below the top
				// gives 45 / 180 = 0.25, halfway between black and the current color; detailColors
				// is left unchanged, so the strip keeps its gradient.
				final float fraction = ((event.getY() - shadeBox.top) / detailHeight);
				selectedPaint.setColor(interpolateColor(detailColors, fraction));
				updatePreviews();
			}
			break;
		case MotionEvent.ACTION_UP:
			updatePreviews();
			break;
		}
		// Returns false for every event, so the touch is never reported as consumed.
		return false;
	}
}
