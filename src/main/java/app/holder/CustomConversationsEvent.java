/*
 * Same shape as ConversationsEvent: one ChatMessage list, stored by reference at construction and
 * returned unchanged by getData.
 */
package app.holder;

import app.model2.ChatMessage;
import java.util.List;

/**
 * Event bus event: custom conversations.
 */
public class CustomConversationsEvent {
    public final List<ChatMessage> data;

    public CustomConversationsEvent(List<ChatMessage> data) {
        this.data = data;
    }

    public List<ChatMessage> getData() {
        return data;
    }
}
