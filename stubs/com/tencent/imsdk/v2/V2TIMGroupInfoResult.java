// Stand-in for the Tencent IM SDK's V2TIMGroupInfoResult: the answer for one asked group.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {
    public int resultCode;
    public String resultMessage = "";
    public V2TIMGroupInfo groupInfo;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
