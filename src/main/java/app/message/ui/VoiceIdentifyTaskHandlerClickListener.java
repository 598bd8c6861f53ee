/*
 * Calls onVoiceIdentifyTaskClick on the stored ConversationListFragment once ThrottleClickUtils
 * has handled onClick. The dispatcher and target view captured at construction become the first
 * two arguments and the clicked view the third. These values never change after construction.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import dispatch.ImTaskDispatcher;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Holds fragment, dispatcher and target view. onVoiceIdentifyTaskClick gets the stored targetView
 * as well as the view actually clicked.
 */
public final class VoiceIdentifyTaskHandlerClickListener implements ThrottleClickListener {
    /**
     * Receiver of the call; the same fragment for every click.
     */
    public final ConversationListFragment fragment;
    public final ImTaskDispatcher taskDispatcher;
    public final View targetView;

    public VoiceIdentifyTaskHandlerClickListener(ConversationListFragment fragment, ImTaskDispatcher taskDispatcher, View view) {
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
        this.fragment.onVoiceIdentifyTaskClick(this.taskDispatcher, this.targetView, view);
    }
}
