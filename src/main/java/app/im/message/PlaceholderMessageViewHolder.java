package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * 占位 Message ViewHolder
 */
public class PlaceholderMessageViewHolder extends MessageRowViewHolder {
    /**
     * Adds nothing to MessageRowViewHolder and keeps no state of its own.
     */
    public PlaceholderMessageViewHolder(View v) {
        super(v);
    }
}
