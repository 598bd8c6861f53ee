package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Only passes the item view to BaseViewHolder2 and adds no state.
 */
public class ChatViewHolder extends BaseViewHolder2 {

    public ChatViewHolder(View itemView) {
        super(itemView);
    }
}
