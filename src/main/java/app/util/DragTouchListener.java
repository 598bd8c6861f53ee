/*
 * Lets a view be dragged by touch, optionally clamped inside a rectangle, while a tap without
 * movement still counts as a click. attach installs the listener and detach removes it. A down
 * event records where the view and the finger start. Moves beyond the touch slop switch into
 * dragging and reposition the view through ViewUtil.moveTo. An up event clicks only if no drag
 * began.
 */
package app.util;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DragTouchListener implements View.OnTouchListener {
    public final View targetView;
    public final RectF bounds;
    public boolean isDragging;
    public float startRawX;
    public float startRawY;
    public int startLeft;
    public int startTop;
    /**
     * Compared squared against the squared movement distance, which avoids a square root.
     */
    public final int touchSlop;

    public DragTouchListener(View view, RectF rectF) {
        this.targetView = view;
        this.bounds = rectF;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public void detach() {
        this.targetView.setOnTouchListener(null);
    }

    public void attach() {
        this.targetView.setOnTouchListener(this);
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Action codes are the MotionEvent constants 0 down, 1 up and 2 move. Other actions, such
        // as cancel, fall through and leave the drag state unchanged.
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    float rawX = motionEvent.getRawX() - this.startRawX;
                    float rawY = motionEvent.getRawY() - this.startRawY;
                    if (!this.isDragging && (rawX * rawX) + (rawY * rawY) > this.touchSlop * this.touchSlop) {
                        this.isDragging = true;
                    }
                    if (this.isDragging) {
                        // Each position is computed from the start point, not from the previous
                        // move, so truncating to int does not accumulate drift.
                        float newLeft = this.startLeft + rawX;
                        float newTop = this.startTop + rawY;
                        if (this.bounds != null) {
                            // Keeps the whole view inside bounds. For example, with left 0, right
                            // 500 and a view width of 100, newLeft is held within 0 to 400.
                            newLeft = Math.min(Math.max(newLeft, this.bounds.left), this.bounds.right - this.targetView.getWidth());
                            newTop = Math.min(Math.max(newTop, this.bounds.top), this.bounds.bottom - this.targetView.getHeight());
                        }
                        ViewUtil.moveTo(view, (int) newLeft, (int) newTop);
                    }
                }
            } else if (!this.isDragging) {
                view.performClick();
                this.isDragging = false;
            } else {
                this.isDragging = false;
            }
        } else {
            this.startLeft = view.getLeft();
            this.startTop = view.getTop();
            this.startRawX = motionEvent.getRawX();
            this.startRawY = motionEvent.getRawY();
            this.isDragging = false;
        }
        // Consuming every event keeps the later move and up events arriving here.
        return true;
    }
}
