/*
 * Conversation filter that sorts the list through ConversationListFragment.sortConversations and
 * does nothing on update, since onConversationsUpdated only calls the empty
 * MessageListenerNoOp.onConversationsUpdated.
 */
package app.message.ui;

import com.evdarex.sliao.ui.message.ConversationListController;
import com.evdarex.sliao.ui.message.ConversationListFragment;

import java.util.List;

public final class MessageListenerAdapter implements ConversationListController.ConversationFilter {
    /**
     * Delegating to an empty static method keeps this override a no-op.
     */
    @Override
    public void onConversationsUpdated() {
        MessageListenerNoOp.onConversationsUpdated(this);
    }

    @Override
    public final List filterList(ConversationListController conversationListController, List list) {
        // Ordering comes from ConversationListFragment.sortConversations.
        return ConversationListFragment.sortConversations(conversationListController, list);
    }
}
