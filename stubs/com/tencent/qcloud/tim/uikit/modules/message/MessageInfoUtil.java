// Stand-in for the chat UI kit's MessageInfoUtil: builds outgoing rows (text, @ text, image, voice,
// file, custom) with their IM messages, and turns received IM messages into rows.
package com.tencent.qcloud.tim.uikit.modules.message;

import android.net.Uri;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class MessageInfoUtil {

    private MessageInfoUtil() {
    }

    public static MessageInfo buildTextMessage(String message) {
        return outgoing(V2TIMManager.getMessageManager().createTextMessage(message), MessageInfo.MSG_TYPE_TEXT, message);
    }

    public static MessageInfo buildTextAtMessage(List<String> atUserList, String message) {
        return outgoing(V2TIMManager.getMessageManager().createTextAtMessage(message, atUserList), MessageInfo.MSG_TYPE_TEXT, message);
    }

    public static MessageInfo buildImageMessage(String path) {
        MessageInfo info = outgoing(V2TIMManager.getMessageManager().createImageMessage(path), MessageInfo.MSG_TYPE_IMAGE, "[图片]");
        info.dataPath = path;
        info.dataUri = Uri.fromFile(new File(path));
        return info;
    }

    public static MessageInfo buildAudioMessage(String recordPath, int duration) {
        MessageInfo info = outgoing(V2TIMManager.getMessageManager().createSoundMessage(recordPath, duration / 1000), MessageInfo.MSG_TYPE_AUDIO, "[语音]");
        info.dataPath = recordPath;
        return info;
    }

    public static MessageInfo buildFileMessage(String path) {
        MessageInfo info = outgoing(V2TIMManager.getMessageManager().createFileMessage(path, new File(path).getName()), MessageInfo.MSG_TYPE_FILE, "[文件]");
        info.dataPath = path;
        return info;
    }

    public static MessageInfo buildCustomMessage(String data) {
        return outgoing(V2TIMManager.getMessageManager().createCustomMessage(data.getBytes(StandardCharsets.UTF_8)), MessageInfo.MSG_TYPE_CUSTOM, "[自定义消息]");
    }

    private static MessageInfo outgoing(V2TIMMessage message, int type, String extra) {
        MessageInfo info = new MessageInfo();
        info.timMessage = message;
        info.id = message.getMsgID();
        info.self = true;
        info.read = true;
        info.msgType = type;
        info.extra = extra;
        info.msgTime = System.currentTimeMillis() / 1000;
        info.fromUser = V2TIMManager.getInstance().getLoginUser();
        return info;
    }

    /** The row for an IM message, or null when there is no message. */
    public static MessageInfo TIMMessage2MessageInfo(V2TIMMessage message) {
        if (message == null) {
            return null;
        }
        MessageInfo info = new MessageInfo();
        info.timMessage = message;
        info.id = message.getMsgID();
        info.fromUser = message.getSender();
        info.self = message.isSelf();
        info.read = message.isRead();
        info.group = message.getGroupID() != null;
        info.msgTime = message.getTimestamp();
        switch (message.getStatus()) {
            case V2TIMMessage.V2TIM_MSG_STATUS_SENDING:
                info.status = MessageInfo.MSG_STATUS_SENDING;
                break;
            case V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL:
                info.status = MessageInfo.MSG_STATUS_SEND_FAIL;
                break;
            case V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED:
                info.status = MessageInfo.MSG_STATUS_REVOKE;
                break;
            default:
                info.status = MessageInfo.MSG_STATUS_SEND_SUCCESS;
                break;
        }
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                info.msgType = MessageInfo.MSG_TYPE_TEXT;
                info.extra = message.getTextElem().getText();
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                info.msgType = MessageInfo.MSG_TYPE_IMAGE;
                info.extra = "[图片]";
                // For received images the SDK gives no local path, so they show as text rows here;
                // the kit downloads a thumbnail and uses its path.
                info.dataPath = message.getImageElem().getPath();
                info.imgWidth = message.getImageElem().width;
                info.imgHeight = message.getImageElem().height;
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                info.msgType = MessageInfo.MSG_TYPE_AUDIO;
                info.extra = "[语音]";
                info.dataPath = message.getSoundElem().getPath();
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                info.msgType = MessageInfo.MSG_TYPE_VIDEO;
                info.extra = "[视频]";
                info.dataPath = message.getVideoElem().getSnapshotPath();
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                info.msgType = MessageInfo.MSG_TYPE_FILE;
                info.extra = "[文件]";
                info.dataPath = message.getFileElem().getPath();
                if (!info.self) {
                    // Files from others are always marked not downloaded here; the kit marks them
                    // downloaded once the file is already in its download folder.
                    info.status = MessageInfo.MSG_STATUS_UN_DOWNLOAD;
                }
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_MERGER:
                info.msgType = MessageInfo.MSG_TYPE_MERGE;
                info.extra = "[聊天记录]";
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS:
                info.msgType = MessageInfo.MSG_TYPE_TIPS;
                // Group tips get empty text here; the kit builds a sentence from the tip, such as
                // who joined or left.
                info.extra = "";
                break;
            // Face and location elements land here as custom rows; the kit gives each its own
            // type.
            default:
                info.msgType = MessageInfo.MSG_TYPE_CUSTOM;
                info.extra = "[自定义消息]";
                break;
        }
        return info;
    }
}
