/*
 * Builds a horizontal tab strip from an IndicatorAdapter and keeps it in step with a pager. init
 * lays out a scroll view whose content stacks a row of title views under a full-size indicator
 * layer. onLayout then measures each title into a PageItem and hands that list to the indicator.
 * The pager callbacks go to the indicator first and then to the titles, and onPageScrolled also
 * scrolls the strip. The adapter's data-set observer, setAdapter and onEnterPage all rebuild
 * through init, which drops the old views and the old indicator.
 */
package com.evdarex.sliao.magicindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.indicator.IndicatorAdapter;
import app.pager.PageChangeListener;
import app.pager.PageContentInsets;
import app.pager.PageScrollListener;
import app.pager.ScrollObserver;
import page.PageItem;

/**
 * A horizontally scrolling strip of the adapter's title views with the adapter's indicator drawn
 * over them. It follows the pager: titles are told how far they are entered or left, the indicator
 * gets each scroll step, and the strip scrolls to keep the current title at scrollPivotX of its
 * width.
 */
public class CommonNavigator extends FrameLayout implements PageScrollListener {
    /**
     * The adapter being shown; its data-set changes reach observer until another adapter replaces
     * it.
     */
    public IndicatorAdapter adapter;
    public HorizontalScrollView scrollView;
    /**
     * Holds one child per adapter title that is a View, in adapter order.
     */
    public LinearLayout titleContainer;
    public FrameLayout indicatorContainer;
    public PageChangeListener indicator;
    /** Where the current title sits in the visible width, from 0 (left) to 1 (right). */
    public float scrollPivotX = 0.5f;
    /**
     * The selected page, replayed on each idle layout; init clamps it into the current title
     * range.
     */
    public int currentIndex;
    /** The pager's scroll state; 0 is idle. */
    public int scrollState;
    /**
     * Title bounds in titleContainer coordinates, one per child, rebuilt on every layout.
     * LinePagerIndicator keeps this same list object from onPagesChanged, not a copy, so clearing
     * it here also empties the indicator's items until the next layout.
     */
    public final List<PageItem> pageItems = new ArrayList<>();

    /**
     * Rebuilds the whole strip on every adapter data change, so the titles and the indicator
     * follow the adapter's current count.
     */
    public final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(IndicatorAdapter adapter) {
        // The same adapter returns early, so the observer is not registered twice.
        if (this.adapter == adapter) {
            return;
        }
        // The old adapter stops notifying before the new one starts; a null adapter leaves an
        // empty strip.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        init();
    }

    public IndicatorAdapter getAdapter() {
        return adapter;
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public PageChangeListener getPagerIndicator() {
        return indicator;
    }

    /** Rebuilds the titles and the indicator from the adapter. */
    public void init() {
        removeAllViews();
        pageItems.clear();
        indicator = null;
        // Everything is built fresh on each call, so references still held to the old scroll view
        // or containers are no longer shown.
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        FrameLayout content = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer = new FrameLayout(getContext());
        content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        content.addView(indicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Fill-viewport stretches the content to at least the visible width, so the indicator
        // layer covers the strip even when the titles are narrower than it.
        scrollView.setFillViewport(true);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int index = 0; index < count; index++) {
            ScrollObserver titleView = adapter.getTitleView(getContext(), index);
            // A title that is not a View is skipped, and every later child index then sits one
            // below its adapter position.
            if (titleView instanceof View) {
                titleContainer.addView((View) titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(getContext());
        // The indicator joins the view tree only when it is a View, but it is still kept and fed
        // callbacks otherwise.
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Clamps the kept selection into range. With currentIndex 5 and 3 titles it becomes 2;
        // with no titles, min gives -1 and max lifts it to 0.
        currentIndex = Math.max(0, Math.min(currentIndex, count - 1));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || titleContainer == null) {
            return;
        }
        // Runs after super.onLayout, so getLeft and getRight already hold the titles' new
        // positions.
        pageItems.clear();
        for (int index = 0; index < titleContainer.getChildCount(); index++) {
            View view = titleContainer.getChildAt(index);
            PageItem item = new PageItem();
            item.left = view.getLeft();
            item.top = view.getTop();
            item.right = view.getRight();
            item.bottom = view.getBottom();
            // A title that reports content insets gives the indicator its inner text box; any
            // other title uses its full bounds as its content.
            if (view instanceof PageContentInsets) {
                PageContentInsets insets = (PageContentInsets) view;
                item.contentLeft = insets.getContentLeft();
                item.contentTop = insets.getContentTop();
                item.contentRight = insets.getContentRight();
                item.contentBottom = insets.getContentBottom();
            } else {
                item.contentLeft = item.left;
                item.contentTop = item.top;
                item.contentRight = item.right;
                item.contentBottom = item.bottom;
            }
            pageItems.add(item);
        }
        if (indicator != null) {
            indicator.onPagesChanged(pageItems);
        }
        // While the pager rests, a new layout (e.g. a title that changed size) redraws the selection.
        if (scrollState == 0 && !pageItems.isEmpty()) {
            // The selection is applied before the zero-offset scroll, so the titles show their
            // selected state before the strip recentres on the current title.
            onPageSelected(currentIndex);
            onPageScrolled(currentIndex, 0f, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter == null || titleContainer == null) {
            return;
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        int count = titleContainer.getChildCount();
        // Titles react only between two pages. At offset 0 neither title is called, and on the
        // last title there is no entering one.
        if (positionOffset > 0f && position + 1 < count) {
            ScrollObserver leaving = titleAt(position);
            ScrollObserver entering = titleAt(position + 1);
            if (leaving != null) {
                leaving.onScrollChanged(position, count, positionOffset, true);
            }
            if (entering != null) {
                entering.onScrollProgress(position + 1, count, positionOffset, true);
            }
        }
        // Bounded by pageItems rather than by the title count, because the items trail the titles
        // until the next layout.
        if (scrollView != null && position >= 0 && position < pageItems.size()) {
            PageItem current = pageItems.get(position);
            int target = current.horizontalCenter();
            if (position + 1 < pageItems.size()) {
                // Target is the current centre moved toward the next one: centres 100 and 300 at
                // offset 0.25 give 150.
                target += (int) ((pageItems.get(position + 1).horizontalCenter() - target) * positionOffset);
            }
            // With a width of 400 and pivot 0.5 the strip scrolls to 150 - 200 = -50;
            // HorizontalScrollView.scrollTo clamps that to the child's range, here 0.
            scrollView.scrollTo(target - (int) (scrollView.getWidth() * scrollPivotX), 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Recorded before the null check, so a selection made before init still applies at the
        // next layout.
        currentIndex = position;
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            ScrollObserver title = titleAt(index);
            if (title == null) {
                continue;
            }
            // The selected title gets end, then progress at 1. Every other title gets start, then
            // changed at 1, which resets titles left mid-scroll.
            if (index == position) {
                title.onScrollEnd(index, count);
                title.onScrollProgress(index, count, 1f, false);
            } else {
                title.onScrollStart(index, count);
                title.onScrollChanged(index, count, 1f, false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored for onLayout, which replays the selection only while this is 0.
        scrollState = state;
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onEnterPage() {
        // MagicIndicator.setNavigator calls this right after adding the navigator as a child, so
        // the strip is rebuilt each time it is shown there.
        init();
    }

    @Override
    public void onLeavePage() {
    }

    private ScrollObserver titleAt(int index) {
        // getChildAt returns null past the last child, so an out-of-range index yields null here
        // rather than throwing.
        View view = titleContainer.getChildAt(index);
        return view instanceof ScrollObserver ? (ScrollObserver) view : null;
    }
}
