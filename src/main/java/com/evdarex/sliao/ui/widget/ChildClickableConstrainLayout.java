/*
 * ConstraintLayout that can keep touches from its children. While childClickable is false it
 * intercepts every touch event, so its children never receive them.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ChildClickableConstrainLayout extends ConstraintLayout {
    protected ChildClickableConstrainLayout() {
        super(null, null);
    }

    public ChildClickableConstrainLayout(Context context) {
        super(context);
    }

    public ChildClickableConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts false, so children get no touches until setChildClickable(true) is called.
     */
    public boolean childClickable;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !childClickable;
    }

    public void setChildClickable(boolean childClickable) {
        this.childClickable = childClickable;
    }
}
