// Stand-in for the Tencent IM SDK's V2TIMConversationManager: the logged-in user's conversation
// list (pinned first, then newest), single lookups, deletes, pins and the total unread count.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {

    private static ImSession session() {
        return V2TIMManager.getInstance().session;
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        V2TIMManager.add(V2TIMManager.getInstance().conversationListeners, listener);
        ImSession current = session();
        if (current != null) {
            V2TIMManager.add(current.conversationListeners, listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        V2TIMManager.getInstance().conversationListeners.remove(listener);
        ImSession current = session();
        if (current != null) {
            current.conversationListeners.remove(listener);
        }
    }

    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            if (current == null) {
                ImSession.error(callback, 6014, "not logged in");
                return;
            }
            List<V2TIMConversation> all = new ArrayList<>();
            for (V2TIMConversation conversation : current.conversations.values()) {
                all.add(conversation.copy());
            }
            all.sort((left, right) -> {
                if (left.pinned != right.pinned) {
                    return left.pinned ? -1 : 1;
                }
                return Long.compare(time(right), time(left));
            });
            V2TIMConversationResult result = new V2TIMConversationResult();
            // Here nextSeq is just an index into the sorted list, not an opaque cursor as in the
            // SDK: with 4 conversations, nextSeq 2 and count 3 give items 2 and 3, nextSeq 4 and
            // finished true.
            int start = (int) Math.min(Math.max(nextSeq, 0), all.size());
            int end = (int) Math.min((long) start + Math.max(count, 0), all.size());
            result.conversationList.addAll(all.subList(start, end));
            result.nextSeq = end;
            result.finished = end >= all.size();
            ImSession.success(callback, result);
        });
    }

    private static long time(V2TIMConversation conversation) {
        return conversation.lastMessage == null ? 0 : conversation.lastMessage.timestamp;
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            V2TIMConversation conversation = current == null ? null : current.conversations.get(conversationID);
            if (conversation == null) {
                ImSession.error(callback, 6013, "conversation not found");
            } else {
                ImSession.success(callback, conversation.copy());
            }
        });
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            if (current == null) {
                ImSession.error(callback, 6014, "not logged in");
                return;
            }
            boolean hadUnread = current.conversations.containsKey(conversationID)
                    && current.conversations.get(conversationID).unreadCount > 0;
            current.conversations.remove(conversationID);
            current.history.remove(conversationID);
            if (hadUnread) {
                current.notifyTotalUnread();
            }
            ImSession.success(callback);
        });
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            V2TIMConversation conversation = current == null ? null : current.conversations.get(conversationID);
            if (conversation == null) {
                ImSession.error(callback, 6013, "conversation not found");
                return;
            }
            // The pin is kept only in this session's memory and never sent to the relay, unlike
            // the SDK, which stores pins on the server.
            conversation.pinned = isPinned;
            current.notifyConversation(conversation, false);
            ImSession.success(callback);
        });
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        ImSession.onMain(() -> {
            ImSession current = session();
            ImSession.success(callback, current == null ? 0L : current.totalUnread());
        });
    }
}
