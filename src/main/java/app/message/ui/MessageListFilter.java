/*
 * Adapts IntimacyMessageFragment to ConversationListController's filter callback: filterList hands
 * the controller and its list to fragment.filterAndSort and returns its result, while update
 * notices go to MessageListenerNoOp.
 */
package app.message.ui;

import com.evdarex.sliao.ui.message.ConversationListController;
import com.evdarex.sliao.ui.message.IntimacyMessageFragment;

import java.util.List;

public final class MessageListFilter implements ConversationListController.ConversationFilter {
    public final IntimacyMessageFragment fragment;

    public MessageListFilter(IntimacyMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConversationsUpdated() {
        MessageListenerNoOp.onConversationsUpdated(this);
    }

    @Override
    public final List filterList(ConversationListController conversationListController, List list) {
        // The raw List passes through untyped; whatever filterAndSort returns becomes the
        // controller's list.
        return this.fragment.filterAndSort(conversationListController, list);
    }
}
