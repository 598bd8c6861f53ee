// Stand-in for the Tencent IM SDK's V2TIMGroupAtInfo: an unread message of a group conversation
// that mentions the user.
package com.tencent.imsdk.v2;

public class V2TIMGroupAtInfo {
    public static final int TIM_AT_ME = 1;
    public static final int TIM_AT_ALL = 2;

    public long seq;
    public int atType = TIM_AT_ME;

    public long getSeq() {
        return seq;
    }

    public int getAtType() {
        return atType;
    }
}
