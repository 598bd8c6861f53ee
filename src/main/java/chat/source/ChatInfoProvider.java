package chat.source;

import chat.model.ChatInfo;

/**
 * Supplies a ChatInfo to whoever holds this provider.
 */
public interface ChatInfoProvider {
    ChatInfo getChatInfo();
}
