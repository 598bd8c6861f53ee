package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * A concrete message-row holder that adds nothing to BaseViewHolder2.
 */
public class MessageViewHolder extends BaseViewHolder2 {
    public MessageViewHolder(View itemView) {
        super(itemView);
    }
}
