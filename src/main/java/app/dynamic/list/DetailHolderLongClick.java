/*
 * Item click handler for one comment row. It keeps the CommentAdapter and BaseViewHolder it was
 * built with, sends each onItemClick together with itself to ClickThrottle.throttleClick, and its
 * onThrottledClick hands the click to CommentAdapter.forwardItemClick.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ClickThrottle;
import app.util.ThrottledClickHandler;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class DetailHolderLongClick
implements ThrottledClickHandler {
    /**
     * Target of every forwarded click; it is set once in the constructor and never reassigned.
     */
    public final DynamicDetailActivity.CommentAdapter commentAdapter;
    public final BaseViewHolder holder;

    public DetailHolderLongClick(DynamicDetailActivity.CommentAdapter commentAdapter, BaseViewHolder baseViewHolder) {
        this.commentAdapter = commentAdapter;
        this.holder = baseViewHolder;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ClickThrottle.throttleClick(this, adapter, view, position);
    }

    /**
     * The holder is fixed at construction. The adapter, view and position come with each click and are
     * forwarded unchanged.
     */
    @Override
    public final void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
        DynamicDetailActivity.CommentAdapter.forwardItemClick(this.commentAdapter, this.holder, adapter, view, position);
    }

    @Override
    public int getThrottleInterval() {
        // Returns ClickThrottle's default for this handler instead of a custom interval, so every
        // such handler shares one timing.
        return ClickThrottle.getDefaultInterval(this);
    }
}
