// Stand-in for the chat UI kit's IMEventListener: told of new IM messages, changed conversations
// and connection events.
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.List;

public abstract class IMEventListener {
    public void onForceOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onConnected() {
    }

    public void onDisconnected(int code, String desc) {
    }

    public void onNewMessage(V2TIMMessage message) {
    }

    /** Sending a message of a chat failed (refused before sending, or by the server). */
    public void onSendFailed(V2TIMMessage message, int code, String desc) {
    }

    /** Conversations were added or changed (new message, unread count, pin). */
    public void onConversationChanged(List<V2TIMConversation> conversations) {
    }
}
