package startup;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Single;

/**
 * The app's handle on IM messages (AppInitializer.getDialogHandler): it reads the app's custom
 * messages (brief text, hidden, greeting), writes, sends and marks messages, and passes the IM
 * events its subclass receives on to every added {@link MessageListener}.
 */
public abstract class BaseMessageManager {

    /**
     * The custom types of greeting ("da shan") messages: the greeting notice and the greeting
     * text, voice and picture.
     */
    public static final int[] GREETING_TYPES = {3021, 1000025, 1000026, 1000027};

    public final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The one-line text a conversation list shows for the message, or null when there is none.
     */
    public abstract CharSequence getMessageBrief(V2TIMMessage message);

    public abstract boolean isHiddenMessage(V2TIMMessage message);

    public abstract boolean isIllegalMessage(V2TIMMessage message);

    /**
     * The custom message type, or null when the message has none.
     */
    public abstract Integer getCustomType(V2TIMMessage message);

    /**
     * The offline push of a message, or null to push nothing.
     */
    public abstract V2TIMOfflinePushInfo buildOfflinePushInfo(String conversationId, boolean isGroup, V2TIMMessage message, String title);

    public abstract int getVipIcon(int vipType);

    public abstract int getCharmIcon(int charmLevel);

    /**
     * Whether the conversation is the world chat room.
     */
    public abstract boolean isTalriVexRoom(String conversationId);

    public abstract Single<List<V2TIMMessage>> loadWorldMessages(int count, V2TIMMessage lastMessage);

    public abstract void deleteMessage(V2TIMMessage message, V2TIMCallback callback);

    public abstract String insertC2CMessage(V2TIMMessage message, String userId, String sender, V2TIMValueCallback<V2TIMMessage> callback);

    public abstract String insertGroupMessage(V2TIMMessage message, String groupId, String sender, V2TIMValueCallback<V2TIMMessage> callback);

    public abstract void markC2CMessageAsRead(String userId, V2TIMCallback callback);

    public abstract void markGroupMessageAsRead(String groupId, V2TIMCallback callback);

    public void addListener(MessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The brief text as a string; "" when the message has none.
     */
    public String getMessageSummary(V2TIMMessage message) {
        CharSequence brief = getMessageBrief(message);
        return brief == null ? "" : brief.toString();
    }

    /**
     * Whether the message is a greeting (see {@link #GREETING_TYPES}).
     */
    public boolean isDaShanMessage(V2TIMMessage message) {
        Integer type = getCustomType(message);
        if (type == null) {
            return false;
        }
        for (int greetingType : GREETING_TYPES) {
            if (greetingType == type) {
                return true;
            }
        }
        return false;
    }

    public void markC2CMessageRead(String userId, V2TIMCallback callback) {
        markC2CMessageAsRead(userId, callback);
    }

    public void markGroupMessageRead(String groupId, V2TIMCallback callback) {
        markGroupMessageAsRead(groupId, callback);
    }

    public String insertC2CMessageToLocal(V2TIMMessage message, String userId, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        return insertC2CMessage(message, userId, sender, callback);
    }

    public String insertGroupMessageToLocal(V2TIMMessage message, String groupId, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        return insertGroupMessage(message, groupId, sender, callback);
    }

    /**
     * Sends a one-to-one message with its offline push; {@code title} is the push title. The
     * callback may be null.
     */
    public String sendMessage(V2TIMMessage message, String userId, String title, V2TIMSendCallback<V2TIMMessage> callback) {
        V2TIMOfflinePushInfo pushInfo = buildOfflinePushInfo(userId, false, message, title);
        return V2TIMManager.getMessageManager().sendMessage(message, userId, null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, pushInfo, callback);
    }

    public void forwardMessageReceived(V2TIMMessage message) {
        for (MessageListener listener : listeners) {
            listener.onRecvNewMessage(message);
        }
    }

    public void forwardMessageRevoked(V2TIMMessage message) {
        for (MessageListener listener : listeners) {
            listener.onMessageRevoked(message);
        }
    }

    public void forwardMessageChanged(V2TIMMessage message, boolean isModified, String modifyMsgId) {
        for (MessageListener listener : listeners) {
            listener.onMessageChanged(message, isModified, modifyMsgId);
        }
    }

    public void forwardConversationList(List<V2TIMConversation> conversations) {
        for (MessageListener listener : listeners) {
            listener.onConversationChanged(conversations);
        }
    }

    public void forwardGroupAdded(String groupId) {
        for (MessageListener listener : listeners) {
            listener.onGroupAdded(groupId);
        }
    }

    public void forwardGroupQuit(String groupId) {
        for (MessageListener listener : listeners) {
            listener.onQuitFromGroup(groupId);
        }
    }

    /**
     * The IM event carries no operator here, so listeners get null for it.
     */
    public void forwardGroupDismissed(String groupId) {
        for (MessageListener listener : listeners) {
            listener.onGroupDismissed(groupId, null);
        }
    }

    public void forwardMembersAdded(String groupId, List<V2TIMGroupMemberInfo> members) {
        for (MessageListener listener : listeners) {
            listener.onMemberEnter(groupId, members);
        }
    }

    public void forwardMemberUpdated(String groupId, V2TIMGroupMemberInfo member) {
        for (MessageListener listener : listeners) {
            listener.onMemberUpdated(groupId, member);
        }
    }

    public void forwardMemberInfoChanged(String groupId, V2TIMGroupMemberInfo member, String opUser) {
        for (MessageListener listener : listeners) {
            listener.onMemberInfoChanged(groupId, member, opUser);
        }
    }

    /**
     * The IM events of {@link BaseMessageManager}; override the ones of interest.
     */
    public abstract static class MessageListener {
        public void onRecvNewMessage(V2TIMMessage message) {
        }

        public void onMessageRevoked(V2TIMMessage message) {
        }

        public void onMessageChanged(V2TIMMessage message, boolean isModified, String modifyMsgId) {
        }

        public void onConversationChanged(List<V2TIMConversation> conversations) {
        }

        public void onGroupAdded(String groupId) {
        }

        public void onQuitFromGroup(String groupId) {
        }

        public void onGroupDismissed(String groupId, V2TIMGroupMemberInfo opUser) {
        }

        public void onMemberEnter(String groupId, List<V2TIMGroupMemberInfo> members) {
        }

        public void onMemberUpdated(String groupId, V2TIMGroupMemberInfo member) {
        }

        public void onMemberInfoChanged(String groupId, V2TIMGroupMemberInfo member, String opUser) {
        }
    }
}
