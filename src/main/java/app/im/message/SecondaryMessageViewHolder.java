package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Secondary message ViewHolder.
 */
public class SecondaryMessageViewHolder extends MessageRowViewHolder {
    /**
     * Adds nothing to MessageRowViewHolder and keeps no state of its own.
     */
    public SecondaryMessageViewHolder(View v) {
        super(v);
    }
}
