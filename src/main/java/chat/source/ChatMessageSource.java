package chat.source;

import java.util.List;

import payload.BasePayload;

/**
 * addMessage takes one message; getMessages returns the held BasePayload list.
 */
public interface ChatMessageSource {
    void addMessage(com.tencent.qcloud.tim.uikit.modules.chat.layout.message.a_2 message);

    List<BasePayload> getMessages();
}
