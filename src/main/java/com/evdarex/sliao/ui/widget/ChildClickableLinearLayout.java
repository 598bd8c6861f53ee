/*
 * LinearLayout that intercepts every touch while childClickable is false, which keeps touches from
 * reaching its children.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChildClickableLinearLayout extends LinearLayout {
    /**
     * Starts true, so children get touches normally until this is turned off.
     */
    public boolean childClickable = true;

    public ChildClickableLinearLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !childClickable;
    }

    public void setChildClickable(boolean childClickable) {
        this.childClickable = childClickable;
    }
}
