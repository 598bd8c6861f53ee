package payload;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * Base of every chat message item: the kit's message row (IM message, sender, time, status, brief
 * text in extra, file path) together with the view type its provider shows it with.
 */
public class BasePayload extends MessageInfo {

    /** The view type its provider shows it with. */
    public int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /** The sender's IM user id, as the payload key. */
    public String getKey() {
        return getFromUser();
    }

    public void setKey(String key) {
        setFromUser(key);
    }

    /** The sender's IM user id. */
    public String getSenderId() {
        return getFromUser();
    }

    public void setSenderId(String senderId) {
        setFromUser(senderId);
    }

    /** The one-line text shown in conversation lists. */
    public String getBriefText() {
        return getExtra() == null ? null : getExtra().toString();
    }

    public void setBriefText(CharSequence briefText) {
        setExtra(briefText == null ? null : briefText.toString());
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
