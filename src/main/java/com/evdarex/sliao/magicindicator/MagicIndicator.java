/*
 * Hosts one navigator, shows it as a full-size child when it is a View, and forwards the three
 * pager callbacks to it. With no navigator, each callback does nothing.
 */
package com.evdarex.sliao.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.pager.PageScrollListener;

/**
 * Holder of a tab strip (its navigator): shows the navigator's view and hands it the pager's
 * scroll callbacks.
 */
public class MagicIndicator extends FrameLayout {
    public PageScrollListener navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }

    public PageScrollListener getNavigator() {
        return navigator;
    }

    /** Replaces the shown navigator; a navigator that is a view fills this one. */
    public void setNavigator(PageScrollListener navigator) {
        // Setting the same navigator again does nothing, so it is neither left nor re-entered.
        if (this.navigator == navigator) {
            return;
        }
        if (this.navigator != null) {
            // The old navigator gets onLeavePage before it is removed from view.
            this.navigator.onLeavePage();
        }
        this.navigator = navigator;
        removeAllViews();
        // A navigator that is not a View is still stored and gets callbacks, but it is not shown
        // and gets no onEnterPage.
        if (navigator instanceof View) {
            addView((View) navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Called after addView, so CommonNavigator rebuilds its strip while it is already a
            // child here.
            navigator.onEnterPage();
        }
    }
}
