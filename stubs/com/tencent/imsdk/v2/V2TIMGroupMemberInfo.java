// Stand-in for the Tencent IM SDK's V2TIMGroupMemberInfo: a member of a group.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    public String userID = "";
    public String nickName = "";
    public String nameCard = "";
    public String faceUrl = "";

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNameCard() {
        return nameCard;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
