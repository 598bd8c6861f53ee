// Stand-in for the Tencent IM SDK's V2TIMMessage: one message with its element, sender, peer or
// group, status and custom data; it converts to and from the IM relay's JSON.
package com.tencent.imsdk.v2;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessage {
    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_HAS_DELETED = 4;
    public static final int V2TIM_MSG_STATUS_LOCAL_IMPORTED = 5;
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_LOCATION = 7;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;
    public static final int V2TIM_ELEM_TYPE_MERGER = 10;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    public static final int V2TIM_RECEIVE_MESSAGE = 0;
    public static final int V2TIM_NOT_RECEIVE_MESSAGE = 1;
    public static final int V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE = 2;

    public String msgID = ImFileStore.newUuid();
    public long timestamp = System.currentTimeMillis() / 1000;
    public long seq;
    public String sender = "";
    public String userID = "";
    public String groupID = "";
    public String nickName = "";
    public String faceUrl = "";
    public int status = V2TIM_MSG_STATUS_SENDING;
    public int elemType = V2TIM_ELEM_TYPE_NONE;
    public V2TIMElem elem;
    public boolean self = true;
    public boolean read = true;
    public String cloudCustomData = "";
    public String localCustomData = "";
    public int localCustomInt;
    public List<String> groupAtUserList = new ArrayList<>();
    public V2TIMOfflinePushInfo offlinePushInfo;

    /** A message is made as the logged-in user's own, with their profile's nickname and avatar. */
    V2TIMMessage(int elemType, V2TIMElem elem) {
        this.elemType = elemType;
        this.elem = elem;
        ImSession current = V2TIMManager.getInstance().session;
        if (current != null) {
            nickName = current.nickName;
            faceUrl = current.faceUrl;
        }
    }

    public String getMsgID() {
        return msgID;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public long getSeq() {
        return seq;
    }

    public String getSender() {
        return sender;
    }

    /** The peer of a one-to-one message (the receiver when sent, the sender when received). */
    public String getUserID() {
        return userID;
    }

    /** The group of a group message; null for a one-to-one message, as the SDK answers. */
    public String getGroupID() {
        return groupID.isEmpty() ? null : groupID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getElemType() {
        return elemType;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isPeerRead() {
        // Always false here, unlike the SDK, which reports whether the peer of a one-to-one
        // message has read it.
        return false;
    }

    public V2TIMTextElem getTextElem() {
        return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null;
    }

    public V2TIMImageElem getImageElem() {
        return elem instanceof V2TIMImageElem ? (V2TIMImageElem) elem : null;
    }

    public V2TIMSoundElem getSoundElem() {
        return elem instanceof V2TIMSoundElem ? (V2TIMSoundElem) elem : null;
    }

    public V2TIMVideoElem getVideoElem() {
        return elem instanceof V2TIMVideoElem ? (V2TIMVideoElem) elem : null;
    }

    public V2TIMFileElem getFileElem() {
        return elem instanceof V2TIMFileElem ? (V2TIMFileElem) elem : null;
    }

    public V2TIMMergerElem getMergerElem() {
        return elem instanceof V2TIMMergerElem ? (V2TIMMergerElem) elem : null;
    }

    public String getCloudCustomData() {
        return cloudCustomData;
    }

    public void setCloudCustomData(String cloudCustomData) {
        this.cloudCustomData = cloudCustomData;
    }

    public String getLocalCustomData() {
        return localCustomData;
    }

    public void setLocalCustomData(String localCustomData) {
        this.localCustomData = localCustomData;
    }

    public int getLocalCustomInt() {
        return localCustomInt;
    }

    public void setLocalCustomInt(int localCustomInt) {
        this.localCustomInt = localCustomInt;
    }

    public List<String> getGroupAtUserList() {
        return groupAtUserList;
    }

    public V2TIMOfflinePushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }

    /** The relay's "elem" object: the element plus the message's cloud data and @ list. */
    JSONObject elemJson() throws JSONException {
        JSONObject json = elem == null ? new JSONObject().put("type", V2TIM_ELEM_TYPE_NONE) : elem.toJson();
        return json.put("cloudCustomData", cloudCustomData).put("atUsers", new JSONArray(groupAtUserList));
    }

    /** Builds a received message from one entry of the relay's poll answer. */
    static V2TIMMessage fromRelay(JSONObject json, String selfId) {
        JSONObject elemJson = json.optJSONObject("elem");
        if (elemJson == null) {
            elemJson = new JSONObject();
        }
        int type = elemJson.optInt("type", V2TIM_ELEM_TYPE_NONE);
        V2TIMMessage message = new V2TIMMessage(type, parseElem(type, elemJson));
        message.msgID = json.optString("msgId", message.msgID);
        message.timestamp = json.optLong("timestamp", message.timestamp);
        message.seq = json.optLong("seq");
        message.sender = json.optString("from");
        message.groupID = json.optString("groupId");
        message.self = message.sender.equals(selfId);
        message.userID = message.groupID.isEmpty() ? (message.self ? json.optString("to") : message.sender) : "";
        message.status = V2TIM_MSG_STATUS_SEND_SUCC;
        message.read = message.self || json.optBoolean("read");
        message.nickName = json.optString("nickName");
        message.faceUrl = json.optString("faceUrl");
        message.cloudCustomData = elemJson.optString("cloudCustomData");
        JSONArray atUsers = elemJson.optJSONArray("atUsers");
        for (int index = 0; atUsers != null && index < atUsers.length(); index++) {
            message.groupAtUserList.add(atUsers.optString(index));
        }
        return message;
    }

    private static V2TIMElem parseElem(int type, JSONObject json) {
        switch (type) {
            case V2TIM_ELEM_TYPE_TEXT:
                V2TIMTextElem text = new V2TIMTextElem();
                text.text = json.optString("text");
                return text;
            case V2TIM_ELEM_TYPE_CUSTOM:
                V2TIMCustomElem custom = new V2TIMCustomElem();
                custom.data = Base64.decode(json.optString("data"), Base64.NO_WRAP);
                custom.description = json.optString("desc");
                custom.extension = Base64.decode(json.optString("ext"), Base64.NO_WRAP);
                return custom;
            case V2TIM_ELEM_TYPE_IMAGE:
                V2TIMImageElem image = new V2TIMImageElem();
                image.uuid = json.optString("uuid", image.uuid);
                image.width = json.optInt("width");
                image.height = json.optInt("height");
                image.path = ImFileStore.materialize(image.uuid, json.optString("content"));
                return image;
            case V2TIM_ELEM_TYPE_SOUND:
                V2TIMSoundElem sound = new V2TIMSoundElem();
                sound.uuid = json.optString("uuid", sound.uuid);
                sound.duration = json.optInt("duration");
                sound.path = ImFileStore.materialize(sound.uuid, json.optString("content"));
                return sound;
            case V2TIM_ELEM_TYPE_VIDEO:
                V2TIMVideoElem video = new V2TIMVideoElem();
                video.videoUuid = json.optString("videoUuid", video.videoUuid);
                video.snapshotUuid = json.optString("snapshotUuid", video.snapshotUuid);
                video.duration = json.optInt("duration");
                video.videoPath = ImFileStore.materialize(video.videoUuid, json.optString("videoContent"));
                video.snapshotPath = ImFileStore.materialize(video.snapshotUuid, json.optString("snapshotContent"));
                return video;
            case V2TIM_ELEM_TYPE_FILE:
                V2TIMFileElem file = new V2TIMFileElem();
                file.uuid = json.optString("uuid", file.uuid);
                file.fileName = json.optString("name");
                file.fileSize = json.optLong("size");
                file.path = ImFileStore.materialize(file.uuid, json.optString("content"));
                return file;
            case V2TIM_ELEM_TYPE_MERGER:
                V2TIMMergerElem merger = new V2TIMMergerElem();
                merger.title = json.optString("title");
                JSONArray abstracts = json.optJSONArray("abstracts");
                for (int index = 0; abstracts != null && index < abstracts.length(); index++) {
                    merger.abstractList.add(abstracts.optString(index));
                }
                return merger;
            default:
                return null;
        }
    }
}
