package payload;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * Base of every chat message item: the parsed content of one IM message together with what the
 * chat list needs to show it (its view type, sender, time, status and brief text).
 */
public class BasePayload {

    /** The view type its provider shows it with. */
    public int itemType;

    /** The sender's IM user id, as the payload key. */
    public String key;

    /** The sender's IM user id. */
    public String senderId;

    /** Send time in seconds. */
    public long msgTime;

    /** The IM message it was parsed from. */
    public V2TIMMessage timMessage;

    /** Send or download status. */
    public int status;

    /** The one-line text shown in conversation lists. */
    public String briefText;

    /** Local path of the downloaded file, if any. */
    public String dataPath;

    /** True when the current user sent it. */
    public boolean self;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public V2TIMMessage getTimMessage() {
        return timMessage;
    }

    public void setTimMessage(V2TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBriefText() {
        return briefText;
    }

    public void setBriefText(String briefText) {
        this.briefText = briefText;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    /** Same as {@link #setItemType(int)}. */
    public void setPayloadType(int type) {
        setItemType(type);
    }

    /** Same as {@link #setItemType(int)}. */
    public void setViewType(int type) {
        setItemType(type);
    }

    /** Same as {@link #getItemType()}. */
    public int getViewType() {
        return itemType;
    }
}
