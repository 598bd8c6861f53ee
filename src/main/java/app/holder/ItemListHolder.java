/*
 * Wraps a list of ChatMessage items by passing it to the JsonParser constructor.
 */
package app.holder;

import app.model2.ChatMessage;

import java.util.List;

public class ItemListHolder extends JsonParser<List<ChatMessage>> {
    public ItemListHolder(List<ChatMessage> items) {
        super(items);
    }
}
