package payload;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * Copies what every chat row shows from an IM message into its payload: the message itself, its
 * id, sender, time, read and send state, and whether it is a group message.
 */
public final class ImMessageUtil {

    private ImMessageUtil() {
    }

    public static void applyMessage(BasePayload payload, V2TIMMessage message) {
        payload.setTimMessage(message);
        payload.setId(message.getMsgID());
        payload.setFromUser(message.getSender());
        payload.setSelf(message.isSelf());
        payload.setGroup(!TextUtils.isEmpty(message.getGroupID()));
        payload.setRead(message.isSelf() ? message.isPeerRead() : message.isRead());
        // Seconds, as the IM message has it.
        payload.setMsgTime(message.getTimestamp());
        switch (message.getStatus()) {
            case V2TIMMessage.V2TIM_MSG_STATUS_SENDING:
                payload.setStatus(MessageInfo.MSG_STATUS_SENDING);
                break;
            case V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL:
                payload.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                break;
            case V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED:
                payload.setStatus(MessageInfo.MSG_STATUS_REVOKE);
                break;
            default:
                payload.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                break;
        }
    }

    /**
     * The key under which the files of a message (its picture, voice or video) are cached: the
     * message id.
     */
    public static String getMessageKey(V2TIMMessage message) {
        return message.getMsgID();
    }
}
