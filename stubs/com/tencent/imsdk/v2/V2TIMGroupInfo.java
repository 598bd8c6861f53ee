// Stand-in for the Tencent IM SDK's V2TIMGroupInfo: a group's id, type, name and the user's
// receive option for it.
package com.tencent.imsdk.v2;

/**
 * Carries a group's fields, which default to empty strings, a public group type and the receive
 * option; only id, type and name have setters.
 */
public class V2TIMGroupInfo {
    public String groupID = "";
    public String groupType = V2TIMManager.GROUP_TYPE_PUBLIC;
    public String groupName = "";
    public String faceUrl = "";
    public String notification = "";
    public String introduction = "";
    public String owner = "";
    public int memberCount;
    public int recvOpt = V2TIMMessage.V2TIM_RECEIVE_MESSAGE;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getNotification() {
        return notification;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getOwner() {
        return owner;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getRecvOpt() {
        return recvOpt;
    }
}
