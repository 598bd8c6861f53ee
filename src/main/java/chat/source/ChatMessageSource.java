/*
 * Accepts a message list adapter and exposes the chat's payloads as a list.
 */
package chat.source;

import java.util.List;

import payload.BasePayload;

public interface ChatMessageSource {
    void addMessage(com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter message);

    List<BasePayload> getMessages();
}
