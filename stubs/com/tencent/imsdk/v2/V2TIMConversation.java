// Stand-in for the Tencent IM SDK's V2TIMConversation: a one-to-one or group conversation with its
// last message, unread count, pin state and receive option.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK class, whose state is read through getters only, this stub has public mutable
 * fields that the session and conversation manager write directly.
 */
public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    public String conversationID = "";
    public int type = V2TIM_C2C;
    public String userID = "";
    public String groupID = "";
    public String groupType = "";
    public String showName = "";
    public String faceUrl = "";
    public int recvOpt = V2TIMMessage.V2TIM_RECEIVE_MESSAGE;
    public int unreadCount;
    public V2TIMMessage lastMessage;
    public boolean pinned;
    public String draftText = "";
    public List<V2TIMGroupAtInfo> groupAtInfoList = new ArrayList<>();

    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public boolean isPinned() {
        return pinned;
    }

    public String getDraftText() {
        return draftText;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return groupAtInfoList;
    }

    /** A copy, so that listeners get a snapshot the store does not change afterwards. */
    V2TIMConversation copy() {
        V2TIMConversation copy = new V2TIMConversation();
        copy.conversationID = conversationID;
        copy.type = type;
        copy.userID = userID;
        copy.groupID = groupID;
        copy.groupType = groupType;
        copy.showName = showName;
        copy.faceUrl = faceUrl;
        copy.recvOpt = recvOpt;
        copy.unreadCount = unreadCount;
        copy.lastMessage = lastMessage;
        copy.pinned = pinned;
        copy.draftText = draftText;
        copy.groupAtInfoList = new ArrayList<>(groupAtInfoList);
        return copy;
    }
}
