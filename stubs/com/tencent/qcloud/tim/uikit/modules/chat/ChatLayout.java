// Stand-in for the chat UI kit's ChatLayout as this app extends it: title bar, divider line,
// message list, quick-word row and input bar, built in code (the views the app's layout puts inside
// it stand in a column beside the message list); it opens a chat, shows its messages and sends what the input
// bar gives it through the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ChatLayout extends LinearLayout {
    public final TitleBarLayout titleBar;
    public final View viewLine;
    public final MessageLayout messageLayout;
    /** Holds the message list and, in a column at its end, the views the app's layout puts inside the chat. */
    public final LinearLayout messageFrame;
    /** How many of the children are the kit's own. */
    private final int kitViews;
    public final HorizontalScrollView quickHorizontalScrollView;
    public final LinearLayout quickLinearLayout;
    public final InputLayout inputLayout;
    public final MessageListAdapter adapter;
    public ChatInfo chatInfo;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewLine = new View(context);
        viewLine.setBackgroundColor(Color.LTGRAY);
        addView(viewLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        messageLayout = new MessageLayout(context);
        messageFrame = new LinearLayout(context);
        messageFrame.addView(messageLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(messageFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        quickHorizontalScrollView = new HorizontalScrollView(context);
        quickLinearLayout = new LinearLayout(context);
        quickHorizontalScrollView.addView(quickLinearLayout);
        quickHorizontalScrollView.setVisibility(GONE);
        addView(quickHorizontalScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        kitViews = getChildCount();
        adapter = new MessageListAdapter(messageLayout);
        messageLayout.setAdapter(adapter);
        messageLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    loadMessages();
                }
            }
        });
    }

    /** The views the app's layout puts inside the chat (buttons, banner, video link) stand beside the message list, clear of its rows. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout overlay = new LinearLayout(getContext());
        overlay.setOrientation(VERTICAL);
        overlay.setGravity(Gravity.END);
        while (getChildCount() > kitViews) {
            View child = getChildAt(kitViews);
            removeViewAt(kitViews);
            overlay.addView(child);
        }
        messageFrame.addView(overlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Sets up the default behaviour: the input bar's messages are sent in this chat. */
    public void initDefault() {
        inputLayout.setMessageHandler(message -> sendMessage(message, false));
    }

    /** Opens the chat of chatInfo (its id is a user's or a group's IM id) and loads its history. */
    public void setChatInfo(ChatInfo chatInfo, Activity host) {
        this.chatInfo = chatInfo;
        titleBar.setTitle(chatInfo.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        C2CChatManagerKit.getInstance().setCurrentChatInfo(chatInfo);
        C2CChatManagerKit.getInstance().getCurrentProvider().setAdapter(adapter);
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    /** Loads the page of older messages above the first one shown. */
    public void loadMessages() {
        if (chatInfo == null || C2CChatManagerKit.getInstance().getCurrentProvider() == null) {
            return;
        }
        java.util.List<MessageInfo> rows = C2CChatManagerKit.getInstance().getCurrentProvider().getDataSource();
        C2CChatManagerKit.getInstance().loadChatMessages(rows.isEmpty() ? null : rows.get(0), null);
    }

    public void sendMessage(MessageInfo message, boolean retry) {
        C2CChatManagerKit.getInstance().sendMessage(message, retry, null);
    }

    /** Leaves the chat for good. */
    public void exitChat() {
        if (chatInfo != null && C2CChatManagerKit.getInstance().getCurrentChatInfo() == chatInfo) {
            C2CChatManagerKit.getInstance().destroyChat();
        }
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public View getViewLine() {
        return viewLine;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /** The row of quick words, hidden until the app fills it. */
    public HorizontalScrollView getQuickHSL() {
        return quickHorizontalScrollView;
    }

    public LinearLayout getQuickLL() {
        return quickLinearLayout;
    }
}
