/*
 * Empty static body behind MessageListenerAdapter's onConversationsUpdated, so updates produce no
 * action.
 */
package app.message.ui;

import com.evdarex.sliao.ui.message.ConversationListController;

public final class MessageListenerNoOp {
    public static void onConversationsUpdated(ConversationListController.ConversationFilter conversationFilter) {
    }
}
