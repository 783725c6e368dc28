/*
 * Draws a colour swatch panel: a border rectangle, an AlphaPatternDrawable under the colour area,
 * and the colour on top, optionally labelled with its hex value. onSizeChanged builds the
 * rectangles and the pattern from the view size and padding, so onDraw depends on a size change
 * having occurred first. setColor stores the colour and invalidates the view so it is redrawn.
 */
package tw.ixmenix.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerPanelView extends View {
	private Paint borderPaint;
	private Paint colorPaint;
	private Paint textPaint;

	private RectF borderRect;
	private RectF colorRect;

	private AlphaPatternDrawable indicator;
	private float density = 1f;

	private int borderColor = 0xff6E6E6E;
	private int color = Color.BLACK;
	private int textColor = Color.WHITE;

	private boolean showHex = false;

	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.borderPaint = new Paint();
		this.colorPaint = new Paint();
		this.textPaint = new Paint();

		// The density scales the pattern cell size set in onSizeChanged.
		density = getContext().getResources().getDisplayMetrics().density;
	}

	public final void showHexValue() {
		showHex = true;
	}

	public final void setColor(final int color) {
		this.color = color;
		invalidate();
	}

	public final int getColor() {
		return this.color;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		borderPaint.setColor(borderColor);
		canvas.drawRect(borderRect, borderPaint);

		// The pattern is drawn before the colour, so a translucent colour lets it show through.
		if (indicator != null) {
			indicator.draw(canvas);
		}

		colorPaint.setColor(color);

		canvas.drawRect(colorRect, colorPaint);

		if (showHex) {
			colorPaint.setColor(color);
			textPaint.setColor(textColor);
			// The text size and offsets are raw pixels that are not scaled by density.
			textPaint.setTextSize(32 * 2);

			// "#%X" prints the ARGB int in uppercase hex without zero padding. Opaque black gives
			// #FF000000, while fully transparent black (0) prints #0.
			canvas.drawText(String.format("#%X", color), 18 * 2, 32 * 2, this.textPaint);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The view takes whatever size the parent offers, whatever the measure mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		borderRect = new RectF();
		borderRect.left = getPaddingLeft();
		borderRect.right = w - getPaddingRight();
		borderRect.top = getPaddingTop();
		borderRect.bottom = h - getPaddingBottom();

		// The colour area is inset one pixel on each side, leaving a 1-pixel frame of the border
		// colour.
		colorRect = new RectF(borderRect.left + 1, borderRect.top + 1,
				borderRect.right - 1, borderRect.bottom - 1);

		// The indicator is rebuilt on every size change with 5dp cells, and its bounds are rounded
		// to match the colour area.
		this.indicator = new AlphaPatternDrawable((int) (5 * density));
		this.indicator.setBounds(Math.round(colorRect.left),
				Math.round(colorRect.top), Math.round(colorRect.right),
				Math.round(colorRect.bottom));
	}

}
