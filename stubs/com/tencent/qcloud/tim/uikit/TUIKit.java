// Stand-in for the chat UI kit's TUIKit entry: keeps the IMEventListeners and forwards each new IM
// message and each new or changed conversation to them; a failed send goes to the listeners of the
// chat that sent it (a listener added while a chat is open belongs to that chat) and to those added
// with no chat open.
package com.tencent.qcloud.tim.uikit;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TUIKit {
    public static final List<IMEventListener> LISTENERS = new CopyOnWriteArrayList<>();
    /** The chat that was open when each listener was added, for those added while one was. */
    public static final Map<IMEventListener, ChatInfo> CHATS = new HashMap<>();

    private static final V2TIMAdvancedMsgListener FORWARDER = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage message) {
            for (IMEventListener listener : LISTENERS) {
                listener.onNewMessage(message);
            }
        }
    };

    private static final V2TIMConversationListener CONVERSATION_FORWARDER = new V2TIMConversationListener() {
        @Override
        public void onNewConversation(List<V2TIMConversation> conversations) {
            onConversationChanged(conversations);
        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversations) {
            for (IMEventListener listener : LISTENERS) {
                listener.onConversationChanged(conversations);
            }
        }
    };

    private TUIKit() {
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
            CHATS.put(listener, C2CChatManagerKit.getInstance().getCurrentChatInfo());
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(FORWARDER);
        V2TIMManager.getConversationManager().addConversationListener(CONVERSATION_FORWARDER);
    }

    /** Tells the listeners of the chat that sent the message, and those of no chat, that the send failed. */
    public static void notifySendFailed(V2TIMMessage message, int code, String desc, ChatInfo chat) {
        for (IMEventListener listener : LISTENERS) {
            if (CHATS.get(listener) == null || CHATS.get(listener) == chat) {
                listener.onSendFailed(message, code, desc);
            }
        }
    }

    public static void removeIMEventListener(IMEventListener listener) {
        LISTENERS.remove(listener);
        CHATS.remove(listener);
    }
}
