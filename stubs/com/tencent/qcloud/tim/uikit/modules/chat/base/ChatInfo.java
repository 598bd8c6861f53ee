// Stand-in for the chat UI kit's ChatInfo as this app extends it: the open chat's id (a user or
// group IM id), name and type, plus the coupon and free-VIP counts and the peer's user id.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMConversation;

import java.io.Serializable;

public class ChatInfo implements Serializable {
    public String id = "";
    public String chatName = "";
    public int type = V2TIMConversation.V2TIM_C2C;
    public boolean topChat;
    public Integer coupon;
    public Integer vipFree;
    public Long userId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    /** V2TIMConversation.V2TIM_C2C (1) or V2TIM_GROUP (2). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isTopChat() {
        return topChat;
    }

    public void setTopChat(boolean topChat) {
        this.topChat = topChat;
    }

    public Integer getCoupon() {
        return coupon;
    }

    public void setCoupon(Integer coupon) {
        this.coupon = coupon;
    }

    public Integer getVipFree() {
        return vipFree;
    }

    public void setVipFree(Integer vipFree) {
        this.vipFree = vipFree;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
