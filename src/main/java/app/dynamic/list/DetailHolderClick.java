package app.dynamic.list;

import android.view.View;

import app.util.ItemChildClickThrottle;
import app.util.ThrottledItemChildClickHandler;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Item child clicks go through ItemChildClickThrottle.throttleClick with its default interval before
 * CommentAdapter.forwardItemChildClick.
 */
public final class DetailHolderClick
implements ThrottledItemChildClickHandler {
    public final DynamicDetailActivity.CommentAdapter commentAdapter;
    public final BaseViewHolder holder;

    public DetailHolderClick(DynamicDetailActivity.CommentAdapter commentAdapter, BaseViewHolder baseViewHolder) {
        this.commentAdapter = commentAdapter;
        this.holder = baseViewHolder;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ItemChildClickThrottle.throttleClick(this, adapter, view, position);
    }

    /**
     * The holder is fixed at construction. The adapter, view and position arrive with each click and are
     * forwarded unchanged beside it.
     */
    @Override
    public final void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
        DynamicDetailActivity.CommentAdapter.forwardItemChildClick(this.commentAdapter, this.holder, adapter, view, position);
    }

    @Override
    public int getIntervalMillis() {
        return ItemChildClickThrottle.getDefaultInterval(this);
    }
}
