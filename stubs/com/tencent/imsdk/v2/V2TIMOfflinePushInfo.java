// Stand-in for the Tencent IM SDK's V2TIMOfflinePushInfo: the push text of a message; kept with the
// message, never pushed.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    public String title = "";
    public String desc = "";
    public byte[] ext = new byte[0];
    public boolean pushDisabled;
    public String androidOppoChannelId = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public void disablePush(boolean disable) {
        this.pushDisabled = disable;
    }

    public boolean isDisablePush() {
        return pushDisabled;
    }

    public void setAndroidOPPOChannelID(String channelId) {
        this.androidOppoChannelId = channelId;
    }
}
