// Stand-in for the chat UI kit's TUIKit entry: keeps the IMEventListeners and forwards each new IM
// message, each new or changed conversation and each failed send to them.
package com.tencent.qcloud.tim.uikit;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TUIKit {
    public static final List<IMEventListener> LISTENERS = new CopyOnWriteArrayList<>();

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
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(FORWARDER);
        V2TIMManager.getConversationManager().addConversationListener(CONVERSATION_FORWARDER);
    }

    /** Tells every listener that a send failed. */
    public static void notifySendFailed(V2TIMMessage message, int code, String desc) {
        for (IMEventListener listener : LISTENERS) {
            listener.onSendFailed(message, code, desc);
        }
    }

    public static void removeIMEventListener(IMEventListener listener) {
        LISTENERS.remove(listener);
    }
}
