/*
 * Paints a white and light-gray checkerboard filling its bounds, as a backdrop that shows through
 * translucent colours drawn on top.
 */
package tw.ixmenix.preference.colorpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 灰白相間的棋盤格，畫在半透明的顏色下方以顯示其透明度
 */
public class AlphaPatternDrawable extends Drawable {
	private final int rectangleSize;
	private final Paint white = new Paint();
	private final Paint gray = new Paint();

	public AlphaPatternDrawable(int rectangleSize) {
		// At least 1 px, so the loops always advance.
		this.rectangleSize = Math.max(rectangleSize, 1);
		white.setColor(Color.WHITE);
		gray.setColor(0xFFCBCBCB);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.save();
		// Squares at the right and bottom edges can overrun the bounds; the clip cuts them off.
		canvas.clipRect(bounds);
		for (int y = bounds.top, row = 0; y < bounds.bottom; y += rectangleSize, row++) {
			// Starting each column count at the row number shifts alternate rows by one square:
			// row 0 opens white, row 1 opens gray.
			for (int x = bounds.left, col = row; x < bounds.right; x += rectangleSize, col++) {
				canvas.drawRect(x, y, x + rectangleSize, y + rectangleSize, col % 2 == 0 ? white : gray);
			}
		}
		canvas.restore();
	}

	@Override
	public int getOpacity() {
		// Every pixel is painted with an opaque colour.
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
