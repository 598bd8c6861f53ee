/*
 * Takes the same inputs as PhotoTaskClickListener, but onThrottleClick calls the instance method
 * onPhotoTaskClick on the stored fragment instead of a static forwarder. The dispatcher becomes an
 * explicit first argument. onClick does no work itself and leaves the call to ThrottleClickUtils.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import dispatch.ImTaskDispatcher;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Fragment, dispatcher and target view are fixed at construction. onPhotoTaskClick receives
 * both the stored targetView and the clicked view.
 */
public final class PhotoTaskHandlerClickListener implements ThrottleClickListener {
    /**
     * Fixed at construction, so every click reaches the same fragment instance.
     */
    public final ConversationListFragment fragment;
    public final ImTaskDispatcher taskDispatcher;
    public final View targetView;

    public PhotoTaskHandlerClickListener(ConversationListFragment fragment, ImTaskDispatcher taskDispatcher, View view) {
        this.fragment = fragment;
        this.taskDispatcher = taskDispatcher;
        this.targetView = view;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.onPhotoTaskClick(this.taskDispatcher, this.targetView, view);
    }
}
