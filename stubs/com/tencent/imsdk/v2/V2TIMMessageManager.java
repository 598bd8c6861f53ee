// Stand-in for the Tencent IM SDK's V2TIMMessageManager: creates messages, sends them through the
// server stand-in's IM relay, and keeps the local history (read marks, inserts, deletes, search).
package com.tencent.imsdk.v2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessageManager {

    private static ImSession session() {
        return V2TIMManager.getInstance().session;
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        V2TIMManager.add(V2TIMManager.getInstance().messageListeners, listener);
        ImSession current = session();
        if (current != null) {
            V2TIMManager.add(current.messageListeners, listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        V2TIMManager.getInstance().messageListeners.remove(listener);
        ImSession current = session();
        if (current != null) {
            current.messageListeners.remove(listener);
        }
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMTextElem elem = new V2TIMTextElem();
        elem.text = text;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, elem);
    }

    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        V2TIMMessage message = createTextMessage(text);
        message.groupAtUserList = new ArrayList<>(atUserList);
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMCustomElem elem = new V2TIMCustomElem();
        elem.data = data;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, elem);
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        V2TIMMessage message = createCustomMessage(data);
        message.getCustomElem().description = description == null ? "" : description;
        message.getCustomElem().extension = extension == null ? new byte[0] : extension;
        return message;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMImageElem elem = new V2TIMImageElem();
        elem.path = imagePath;
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(imagePath, options);
        elem.width = Math.max(options.outWidth, 0);
        elem.height = Math.max(options.outHeight, 0);
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, elem);
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMSoundElem elem = new V2TIMSoundElem();
        elem.path = soundPath;
        elem.duration = duration;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, elem);
    }

    /**
     * type is ignored, unlike the SDK, which takes it as the video's format.
     */
    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        V2TIMVideoElem elem = new V2TIMVideoElem();
        elem.videoPath = videoFilePath;
        elem.snapshotPath = snapshotPath;
        elem.duration = duration;
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO, elem);
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        V2TIMFileElem elem = new V2TIMFileElem();
        elem.path = filePath;
        elem.fileName = fileName;
        elem.fileSize = ImFileStore.size(filePath);
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE, elem);
    }

    /**
     * Sends to a user (receiver) or a group (groupID) through the relay. The message shows in its
     * conversation at once as sending, then as sent or failed (with the code the relay refused it with).
     * Returns the message id.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        // priority is ignored and offlinePushInfo is only kept on the message, unlike the SDK,
        // which uses them for delivery priority and offline push.
        ImSession current = session();
        if (current == null) {
            ImSession.error(callback, 6014, "not logged in");
            return message.msgID;
        }
        boolean toGroup = groupID != null && !groupID.isEmpty();
        message.sender = current.userId;
        message.self = true;
        message.read = true;
        message.groupID = toGroup ? groupID : "";
        message.userID = toGroup ? "" : (receiver == null ? "" : receiver);
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        message.timestamp = System.currentTimeMillis() / 1000;
        message.offlinePushInfo = offlinePushInfo;
        ImSession.onMain(() -> {
            if (!onlineUserOnly) {
                current.store(message, false);
            }
        });
        ImRelay.EXECUTOR.execute(() -> {
            try {
                JSONObject body = new JSONObject().put("from", message.sender).put("to", message.userID)
                        .put("groupId", message.groupID).put("msgId", message.msgID)
                        .put("timestamp", message.timestamp).put("elem", message.elemJson());
                JSONObject answer = ImRelay.post("/stub/im/send", body);
                ImSession.onMain(() -> {
                    message.seq = answer.optLong("seq");
                    message.nickName = answer.optString("nickName");
                    message.faceUrl = answer.optString("faceUrl");
                    message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
                    changed(current, message);
                    if (callback != null) {
                        // Progress jumps straight to 100 once the relay answers, unlike the SDK,
                        // which reports upload progress for media messages.
                        callback.onProgress(100);
                        callback.onSuccess(message);
                    }
                });
            } catch (Exception e) {
                ImSession.onMain(() -> {
                    message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                    changed(current, message);
                    if (callback != null) {
                        callback.onError(e instanceof ImRelay.Refusal ? ((ImRelay.Refusal) e).code : 6017, String.valueOf(e.getMessage()));
                    }
                });
            }
        });
        return message.msgID;
    }

    private static void changed(ImSession current, V2TIMMessage message) {
        V2TIMConversation conversation = current.conversations.get(ImSession.conversationIdOf(message));
        if (conversation != null && conversation.lastMessage == message) {
            current.notifyConversation(conversation, false);
        }
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMessage, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(ImSession.c2cId(userID), count, lastMessage, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMessage, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(ImSession.groupId(groupID), count, lastMessage, callback);
    }

    /**
     * Only the local history is paged, unlike the SDK, which also pulls older messages from its
     * server.
     */
    private void history(String conversationId, int count, V2TIMMessage lastMessage, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            if (current == null) {
                ImSession.error(callback, 6014, "not logged in");
            } else {
                ImSession.success(callback, current.page(conversationId, count, lastMessage));
            }
        });
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markRead(ImSession.c2cId(userID), callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markRead(ImSession.groupId(groupID), callback);
    }

    private void markRead(String conversationId, V2TIMCallback callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            if (current == null) {
                ImSession.error(callback, 6014, "not logged in");
            } else {
                current.markRead(conversationId);
                ImSession.success(callback);
            }
        });
    }

    public void deleteMessageFromLocalStorage(V2TIMMessage message, V2TIMCallback callback) {
        deleteMessages(java.util.Collections.singletonList(message), callback);
    }

    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            if (current == null) {
                ImSession.error(callback, 6014, "not logged in");
                return;
            }
            for (V2TIMMessage message : messages) {
                current.remove(message);
            }
            ImSession.success(callback);
        });
    }

    /** Marks the message revoked here; the peer keeps its copy. */
    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        ImSession.onMain(() -> {
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
            ImSession current = session();
            if (current != null) {
                changed(current, message);
            }
            ImSession.success(callback);
        });
    }

    public String insertC2CMessageToLocalStorage(V2TIMMessage message, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        message.userID = userID;
        message.groupID = "";
        return insert(message, sender, callback);
    }

    public String insertGroupMessageToLocalStorage(V2TIMMessage message, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        message.userID = "";
        message.groupID = groupID;
        return insert(message, sender, callback);
    }

    private String insert(V2TIMMessage message, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            if (current == null) {
                ImSession.error(callback, 6014, "not logged in");
                return;
            }
            message.sender = sender;
            message.self = current.userId.equals(sender);
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_IMPORTED;
            current.store(message, false);
            ImSession.success(callback, message);
        });
        return message.msgID;
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        clear(ImSession.c2cId(userID), callback);
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        clear(ImSession.groupId(groupID), callback);
    }

    private void clear(String conversationId, V2TIMCallback callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            if (current != null) {
                current.history.remove(conversationId);
                V2TIMConversation conversation = current.conversations.get(conversationId);
                if (conversation != null) {
                    conversation.lastMessage = null;
                    current.notifyConversation(conversation, false);
                }
            }
            ImSession.success(callback);
        });
    }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        ImSession.onMain(() -> {
            List<V2TIMMessage> found = new ArrayList<>();
            ImSession current = session();
            if (current != null) {
                for (List<V2TIMMessage> list : current.history.values()) {
                    for (V2TIMMessage message : list) {
                        if (messageIDList.contains(message.msgID)) {
                            found.add(message);
                        }
                    }
                }
            }
            ImSession.success(callback, found);
        });
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            if (current == null) {
                ImSession.error(callback, 6014, "not logged in");
                return;
            }
            // The option is kept only in this session, unlike the SDK, which stores it on the
            // server.
            current.groupInfo(groupID).recvOpt = opt;
            V2TIMConversation conversation = current.conversations.get(ImSession.groupId(groupID));
            if (conversation != null) {
                conversation.recvOpt = opt;
                current.notifyConversation(conversation, false);
            }
            ImSession.success(callback);
        });
    }
}
