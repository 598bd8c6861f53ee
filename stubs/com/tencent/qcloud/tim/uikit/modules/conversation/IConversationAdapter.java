// Stand-in for the chat UI kit's IConversationAdapter as this app extends it: the adapter contract
// of the conversation list (rows, listeners, avatar flag, item spacing and offsets).
package com.tencent.qcloud.tim.uikit.modules.conversation;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.IConversationProvider;

public abstract class IConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract void setDataProvider(IConversationProvider provider);

    public abstract ConversationInfo getItem(int position);

    /** Redraws the row of one conversation id. */
    public abstract void notifyDataSourceChanged(String conversationId);

    public abstract void setOnItemClickListener(ConversationListLayout.OnItemClickListener listener);

    public abstract void setOnItemLongClickListener(ConversationListLayout.OnItemLongClickListener listener);

    public abstract boolean isShowAvatar();

    public abstract int getItemSpacing();

    public abstract void setItemSpacing(int spacing);

    public abstract int getTopOffset();

    public abstract void setTopOffset(int offset);

    public abstract int getBottomOffset();

    public abstract void setBottomOffset(int offset);

    public abstract int getSideOffset();

    public abstract void setSideOffset(int offset);
}
