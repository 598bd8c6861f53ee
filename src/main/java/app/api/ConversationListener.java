/*
 * Callback for conversation events from the Tencent IM SDK: changed or added conversations,
 * revoked messages, messages added at a list position, and a new unread count.
 */
package app.api;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;
import java.util.List;

public interface ConversationListener {
    void onConversationChanged(V2TIMConversation conversation);

    void onMessageRevoked(V2TIMMessage message);

    void onMessagesAdded(List<?> messages, int position);

    void onUnreadChanged(int count);

    void onConversationAdded(V2TIMConversation conversation);
}
