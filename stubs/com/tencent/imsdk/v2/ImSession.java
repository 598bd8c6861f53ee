// Part of the stand-in for the Tencent IM SDK: the logged-in user's conversations, message history,
// unread counts and groups, kept in memory, fed by a background thread that polls the IM relay.
// Every change and every callback happens on the main looper.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

final class ImSession {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String userId;
    /** The user's own profile nickname and avatar, which the messages they make carry. */
    volatile String nickName = "";
    volatile String faceUrl = "";
    final Map<String, V2TIMConversation> conversations = new LinkedHashMap<>();
    /** Messages per conversation id ("c2c_" + user or "group_" + group), oldest first. */
    final Map<String, List<V2TIMMessage>> history = new HashMap<>();
    final Map<String, V2TIMGroupInfo> groups = new HashMap<>();
    /** Groups joined through joinGroup: chat rooms, whose messages make no conversation. */
    final Set<String> chatRooms = new HashSet<>();
    final Set<String> knownMessageIds = new HashSet<>();
    final List<V2TIMAdvancedMsgListener> messageListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private volatile boolean polling;

    ImSession(String userId) {
        this.userId = userId;
    }

    static String c2cId(String userId) {
        return "c2c_" + userId;
    }

    static String groupId(String groupId) {
        return "group_" + groupId;
    }

    static String conversationIdOf(V2TIMMessage message) {
        return message.groupID.isEmpty() ? c2cId(message.userID) : groupId(message.groupID);
    }

    /** Runs on the main looper (at once when already there). */
    static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    static void success(V2TIMCallback callback) {
        if (callback != null) {
            onMain(callback::onSuccess);
        }
    }

    static void error(V2TIMCallback callback, int code, String desc) {
        if (callback != null) {
            onMain(() -> callback.onError(code, desc));
        }
    }

    static <T> void success(V2TIMValueCallback<T> callback, T value) {
        if (callback != null) {
            onMain(() -> callback.onSuccess(value));
        }
    }

    static <T> void error(V2TIMValueCallback<T> callback, int code, String desc) {
        if (callback != null) {
            onMain(() -> callback.onError(code, desc));
        }
    }

    void startPolling() {
        polling = true;
        Thread thread = new Thread(this::pollLoop, "im-poll-" + userId);
        thread.setDaemon(true);
        thread.start();
    }

    void stopPolling() {
        polling = false;
    }

    /**
     * The SDK receives messages pushed over its own connection; this stub instead polls the relay
     * for messages after the highest seq it has seen, pausing 300 ms between polls and 1200 ms
     * after a failed one.
     */
    private void pollLoop() {
        long after = 0;
        try {
            // Sends and read marks queued before this login reach the relay before its first poll.
            ImRelay.EXECUTOR.submit(() -> { }).get();
        } catch (Exception e) {
            return;
        }
        while (polling) {
            try {
                JSONObject answer = ImRelay.get("/stub/im/poll?user=" + ImRelay.encode(userId) + "&after=" + after);
                JSONArray messages = answer.optJSONArray("messages");
                List<V2TIMMessage> received = new ArrayList<>();
                for (int index = 0; messages != null && index < messages.length(); index++) {
                    JSONObject json = messages.getJSONObject(index);
                    after = Math.max(after, json.optLong("seq"));
                    received.add(V2TIMMessage.fromRelay(json, userId));
                }
                if (!received.isEmpty()) {
                    MAIN.post(() -> receive(received));
                }
                Thread.sleep(ImRelay.POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                try {
                    Thread.sleep(ImRelay.POLL_INTERVAL_MS * 4);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    /** Files the messages that the relay delivered and tells the listeners. */
    void receive(List<V2TIMMessage> messages) {
        if (!polling) {
            return;
        }
        List<V2TIMMessage> fresh = new ArrayList<>();
        for (V2TIMMessage message : messages) {
            if (knownMessageIds.add(message.msgID)) {
                fresh.add(message);
            }
        }
        for (V2TIMMessage message : fresh) {
            store(message, !message.read);
        }
        for (V2TIMMessage message : fresh) {
            for (V2TIMAdvancedMsgListener listener : messageListeners) {
                listener.onRecvNewMessage(message);
            }
        }
    }

    /** Adds a message to its conversation's history and, unless it is a chat room's, to the list. */
    void store(V2TIMMessage message, boolean countUnread) {
        knownMessageIds.add(message.msgID);
        String conversationId = conversationIdOf(message);
        List<V2TIMMessage> list = history.computeIfAbsent(conversationId, key -> new ArrayList<>());
        if (!list.contains(message)) {
            list.add(message);
        }
        if (!message.groupID.isEmpty() && chatRooms.contains(message.groupID)) {
            return;
        }
        V2TIMConversation conversation = conversations.get(conversationId);
        boolean isNew = conversation == null;
        if (isNew) {
            conversation = new V2TIMConversation();
            conversation.conversationID = conversationId;
            if (message.groupID.isEmpty()) {
                conversation.type = V2TIMConversation.V2TIM_C2C;
                conversation.userID = message.userID;
                // The stub shows the user ID as the conversation name, where the SDK shows a
                // remark or nickname.
                conversation.showName = message.userID;
            } else {
                V2TIMGroupInfo group = groupInfo(message.groupID);
                conversation.type = V2TIMConversation.V2TIM_GROUP;
                conversation.groupID = message.groupID;
                conversation.groupType = group.groupType;
                conversation.showName = group.groupName;
                conversation.recvOpt = group.recvOpt;
            }
            conversations.put(conversationId, conversation);
        }
        if (conversation.lastMessage == null || conversation.lastMessage.timestamp <= message.timestamp) {
            conversation.lastMessage = message;
        }
        if (countUnread) {
            conversation.unreadCount++;
            // Only a mention of the user's own ID counts here, always with the default at-me type,
            // while the SDK also records mentions of all members.
            if (message.groupAtUserList.contains(userId)) {
                V2TIMGroupAtInfo atInfo = new V2TIMGroupAtInfo();
                atInfo.seq = message.seq;
                conversation.groupAtInfoList.add(atInfo);
            }
        }
        notifyConversation(conversation, isNew);
        if (countUnread) {
            notifyTotalUnread();
        }
    }

    V2TIMGroupInfo groupInfo(String groupId) {
        V2TIMGroupInfo group = groups.get(groupId);
        // A group not known here gets its ID as its name and the Public type, or AVChatRoom if it
        // was joined as a chat room, where the SDK reads these from the server.
        if (group == null) {
            group = new V2TIMGroupInfo();
            group.groupID = groupId;
            group.groupName = groupId;
            group.groupType = chatRooms.contains(groupId) ? V2TIMManager.GROUP_TYPE_AVCHATROOM : V2TIMManager.GROUP_TYPE_PUBLIC;
            groups.put(groupId, group);
        }
        return group;
    }

    void notifyConversation(V2TIMConversation conversation, boolean isNew) {
        List<V2TIMConversation> changed = new ArrayList<>();
        changed.add(conversation.copy());
        for (V2TIMConversationListener listener : conversationListeners) {
            if (isNew) {
                listener.onNewConversation(changed);
            } else {
                listener.onConversationChanged(changed);
            }
        }
    }

    long totalUnread() {
        long total = 0;
        for (V2TIMConversation conversation : conversations.values()) {
            total += conversation.unreadCount;
        }
        return total;
    }

    void notifyTotalUnread() {
        long total = totalUnread();
        for (V2TIMConversationListener listener : conversationListeners) {
            listener.onTotalUnreadMessageCountChanged(total);
        }
    }

    /** Marks a conversation read, here and in the relay's read marks; false when there is no such conversation. */
    boolean markRead(String conversationId) {
        V2TIMConversation conversation = conversations.get(conversationId);
        List<V2TIMMessage> list = history.get(conversationId);
        if (list != null) {
            long seq = 0;
            for (V2TIMMessage message : list) {
                message.read = true;
                seq = Math.max(seq, message.seq);
            }
            long readSeq = seq;
            ImRelay.EXECUTOR.execute(() -> {
                try {
                    ImRelay.post("/stub/im/read", new JSONObject().put("user", userId).put("conversation", conversationId).put("seq", readSeq));
                } catch (Exception e) {
                    // the mark stays with this session only
                }
            });
        }
        if (conversation == null) {
            return list != null;
        }
        if (conversation.unreadCount > 0 || !conversation.groupAtInfoList.isEmpty()) {
            conversation.unreadCount = 0;
            conversation.groupAtInfoList.clear();
            notifyConversation(conversation, false);
            notifyTotalUnread();
        }
        return true;
    }

    /** Drops a message from its history; the conversation then shows the message before it. */
    void remove(V2TIMMessage message) {
        String conversationId = conversationIdOf(message);
        List<V2TIMMessage> list = history.get(conversationId);
        if (list == null) {
            return;
        }
        list.removeIf(item -> item.msgID.equals(message.msgID));
        V2TIMConversation conversation = conversations.get(conversationId);
        if (conversation != null && conversation.lastMessage != null && conversation.lastMessage.msgID.equals(message.msgID)) {
            conversation.lastMessage = list.isEmpty() ? null : list.get(list.size() - 1);
            notifyConversation(conversation, false);
        }
    }

    /** Up to count messages before lastMessage (or the newest), newest first. */
    List<V2TIMMessage> page(String conversationId, int count, V2TIMMessage lastMessage) {
        List<V2TIMMessage> list = history.getOrDefault(conversationId, new ArrayList<>());
        int end = list.size();
        if (lastMessage != null) {
            for (int index = 0; index < list.size(); index++) {
                if (list.get(index).msgID.equals(lastMessage.msgID)) {
                    end = index;
                    break;
                }
            }
        }
        List<V2TIMMessage> page = new ArrayList<>();
        for (int index = end - 1; index >= 0 && page.size() < count; index--) {
            page.add(list.get(index));
        }
        return page;
    }
}
