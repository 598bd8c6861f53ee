/*
 * Carries a list of ChatMessage. The constructor keeps the given reference, so getData returns
 * that same list.
 */
package app.holder;

import app.model2.ChatMessage;
import java.util.List;

/**
 * Event bus event: conversations.
 */
public class ConversationsEvent {
    public final List<ChatMessage> data;

    public ConversationsEvent(List<ChatMessage> data) {
        this.data = data;
    }

    public List<ChatMessage> getData() {
        return data;
    }
}
