package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * 基础消息ViewHolder
 */
public class BasicMessageViewHolder extends MessageRowViewHolder {
    /**
     * Adds nothing to MessageRowViewHolder and keeps no state of its own.
     */
    public BasicMessageViewHolder(View v) {
        super(v);
    }
}
