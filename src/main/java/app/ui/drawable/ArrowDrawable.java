/*
 * Draws a downward arrow that fills the drawable's bounds, rebuilding the path only when the
 * bounds size changes.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import ui.drawable.BasePaintDrawable;

public class ArrowDrawable extends BasePaintDrawable {
	public final Path path = new Path();
	/**
	 * Both start at 0, so the first draw with non-empty bounds builds the path.
	 */
	public int cachedWidth = 0;
	public int cachedHeight = 0;

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int width = bounds.width();
		int height = bounds.height();
		if (cachedWidth != width || cachedHeight != height) {
			// The shaft width is 30/225 of the width, using integer division. 0.7071 is cos 45°,
			// which offsets the head's diagonal edges. Example: width and height 225 give l=30,
			// l1≈21.2, l2≈42.4, a shaft from x 97.5 to 127.5 and a shaft bottom near y 167.6.
			int l = 30 * width / 225;
			path.reset();
			float l1 = l * 0.70710677f;
			float l2 = l / 0.70710677f;
			path.moveTo(width / 2.0f, height);
			path.lineTo(0, height / 2.0f);
			path.lineTo(l1, height / 2.0f - l1);
			path.lineTo(width / 2.0f - l / 2.0f, height - l2 - l / 2.0f);
			path.lineTo(width / 2.0f - l / 2.0f, 0);
			path.lineTo(width / 2.0f + l / 2.0f, 0);
			path.lineTo(width / 2.0f + l / 2.0f, height - l2 - l / 2.0f);
			path.lineTo(width - l1, height / 2.0f - l1);
			path.lineTo(width, height / 2.0f);
			path.close();
			cachedWidth = width;
			cachedHeight = height;
		}
		canvas.drawPath(path, paint);
	}
}
