/*
 * Draws a twelve-spoke loading spinner whose spokes fade from faint to opaque, and turns it in
 * 30-degree steps while running. A ValueAnimator drives the angle: start registers this drawable
 * as the update listener, onAnimationUpdate snaps the value to a multiple of 30 and invalidates,
 * and draw rotates the cached spoke path by that angle.
 */
package ui.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

public class SpinnerDrawable extends BasePaintDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    public ValueAnimator animator;
    public Path path;

    public int lastWidth = 0;
    public int lastHeight = 0;
    public int rotation = 0;

    public SpinnerDrawable() {
        super();
        path = new Path();

        // Counts linearly from 30 to 3600 over ten seconds and restarts forever; after snapping
        // this gives about twelve 30-degree steps a second.
        animator = ValueAnimator.ofInt(30, 30 * 120);
        animator.setDuration(10000);
        animator.setInterpolator(null);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        final int width = bounds.width();
        final int height = bounds.height();

        // The spoke radius scales with width, so 110 px gives 5, and it never drops below 1.
        final float radius = Math.max(1.0f, width / 22.0f);

        // The path is rebuilt only when the size changes. For width 110 it forms a capsule at
        // mid-height from x 80 to 110.
        if (lastWidth != width || lastHeight != height) {
            path.reset();

            path.addCircle(width - radius, height / 2.0f, radius, Path.Direction.CW);
            path.addRect(width - 5.0f * radius, height / 2.0f - radius, width - radius, height / 2.0f + radius, Path.Direction.CW);
            path.addCircle(width - 5.0f * radius, height / 2.0f, radius, Path.Direction.CW);

            lastWidth = width;
            lastHeight = height;
        }

        canvas.save();
        canvas.rotate(rotation, width / 2.0f, height / 2.0f);
        for (int i = 0; i < 12; i++) {
            // Alpha climbs from 68 at i=0 to 255 at i=11, replacing any value set through
            // setAlpha.
            paint.setAlpha((i + 4) * 17);
            canvas.rotate(30, width / 2.0f, height / 2.0f);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void start() {
        if (!animator.isRunning()) {
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator.isRunning()) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final int value = (int) animation.getAnimatedValue();
        // Integer division snaps the angle down, so 95 becomes 90.
        rotation = value / 30 * 30;
        invalidateSelf();
    }

}
