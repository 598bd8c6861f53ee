/*
 * Supplies the ChatInfo for a chat to whoever asks for it.
 */
package chat.source;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

public interface ChatInfoProvider {
    ChatInfo getChatInfo();
}
