package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * A concrete message-row holder that adds nothing to MessageRowViewHolder.
 */
public class MessageViewHolder extends MessageRowViewHolder {
    public MessageViewHolder(View itemView) {
        super(itemView);
    }
}
