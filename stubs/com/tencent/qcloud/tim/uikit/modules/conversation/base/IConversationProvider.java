// Stand-in for the chat UI kit's IConversationProvider: the rows of the conversation list and the
// adapter that shows them.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import com.tencent.qcloud.tim.uikit.modules.conversation.IConversationAdapter;

import java.util.List;

public interface IConversationProvider {
    List<ConversationInfo> getDataList();

    void setAdapter(IConversationAdapter adapter);
}
