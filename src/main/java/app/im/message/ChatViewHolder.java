package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Only passes the item view to MessageRowViewHolder and adds no state.
 */
public class ChatViewHolder extends MessageRowViewHolder {

    public ChatViewHolder(View itemView) {
        super(itemView);
    }
}
