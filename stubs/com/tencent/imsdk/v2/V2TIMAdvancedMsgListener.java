// Stand-in for the Tencent IM SDK's V2TIMAdvancedMsgListener: told of each new and revoked message.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage message) {
    }

    public void onRecvMessageRevoked(String messageId) {
    }

    public void onRecvMessageModified(V2TIMMessage message) {
    }
}
