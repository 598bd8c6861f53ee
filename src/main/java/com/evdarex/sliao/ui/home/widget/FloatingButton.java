/*
 * Provides a button the user can drag. It moves by setting its top-left margins, clamped to
 * moveArea. On release after a drag it snaps to the left or right edge, and a release without a
 * drag inside its bounds counts as a click. moveArea becomes the full screen on the first touch
 * unless setMoveArea set it. The parent is kept from intercepting for the length of the gesture.
 */
package com.evdarex.sliao.ui.home.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import screen.ScreenUtil;

/**
 * 悬浮按钮
 */
public class FloatingButton extends AppCompatButton {
    /**
     * Raw screen position of the previous event, used to get each move's step.
     */
    public int lastRawX;
    public int lastRawY;
    /**
     * Target left and top, taken from getLeft and getTop on down, with every move step added even
     * when it is below the threshold.
     */
    public int leftPosition;
    public int topPosition;
    public int rawX;
    public int rawY;
    /**
     * Set once any single step exceeds 5 px on an axis; on up it chooses between snapping and a
     * click.
     */
    public boolean moved;

    /**
     * Bounds in pixels used by moveTo for clamping; moveTo needs it non-null, so it must be set
     * before an outside call that comes ahead of any touch.
     */
    public RectF moveArea;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = 0;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                if (moveArea == null) {
                    moveArea=new RectF(0, 0, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
                }
                leftPosition = getLeft();
                topPosition = getTop();
                lastRawX = Math.round(event.getRawX());
                lastRawY = Math.round(event.getRawY());
                moved = false;
                // Requested on down and on each move so a scrolling parent keeps delivering the
                // gesture here; released on up and on cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                rawX = Math.round(event.getRawX());
                rawY = Math.round(event.getRawY());
                int offX = rawX - lastRawX;
                int offY = rawY - lastRawY;
                leftPosition += offX;
                topPosition += offY;
                lastRawX = rawX;
                lastRawY = rawY;

                // The threshold applies to each step: steps of 3, 3 and 7 px leave the view still
                // until the third, which moves it by the accumulated 13.
                if (Math.abs(offX) > 5 || Math.abs(offY) > 5) {
                    moveTo(leftPosition, topPosition);
                    moved = true;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_UP:{
                if (moved) {
                    // Snaps by the last move position: with moveArea 1080 wide and a width of 150,
                    // a rawX of 700 is past the centre of 540, so x becomes 930; otherwise x
                    // becomes 0, not moveArea.left.
                    x = rawX > moveArea.centerX() ? (int) moveArea.right - getWidth() : 0;
                    moveTo(x, topPosition);
                } else {
                    // Without a drag, a click fires only when the release point lies strictly
                    // inside the view, using the view-local position and the measured size.
                    if (Math.round(event.getY()) > 0
                            && Math.round(event.getY()) < getMeasuredHeight()
                            && 0 < Math.round(event.getX())
                            && Math.round(event.getX()) < getMeasuredWidth()) {
                        performClick();
                    }
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_CANCEL:{
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            default:
                break;
        }
        // Always true, so this view consumes the whole gesture whether or not a click results.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setMoveArea(RectF moveArea) {
        this.moveArea = moveArea;
    }

    public final void moveTo(int x, int y) {
        ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams) getLayoutParams();
        // Clamps x to between left and right minus the width, and y likewise, so x of -40 with
        // left 0 becomes 0. The cast needs layout params that are MarginLayoutParams.
        params.setMargins((int) (Math.min(Math.max(x, moveArea.left), moveArea.right - getWidth())),
                (int) (Math.min(Math.max(y, moveArea.top), moveArea.bottom - getHeight())),
                0, 0);
        setLayoutParams(params);
    }

    protected FloatingButton() {
        super(null, null);
    }

    public FloatingButton(Context context) {
        super(context);
    }

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
