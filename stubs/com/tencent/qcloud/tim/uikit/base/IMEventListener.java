// Stand-in for the chat UI kit's IMEventListener: told of new IM messages and connection events.
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.v2.V2TIMMessage;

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
}
