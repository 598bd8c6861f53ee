/*
 * Hands a list of chat messages to subscribers; the list is kept by reference, so later changes to
 * it show through.
 */
package app.holder;

import app.model2.ChatMessage;
import java.util.List;

/**
 * Event bus event: greet conversations.
 */
public class GreetConversationsEvent {
    public final List<ChatMessage> data;

    public GreetConversationsEvent(List<ChatMessage> data) {
        this.data = data;
    }

    public List<ChatMessage> getData() {
        return data;
    }
}
