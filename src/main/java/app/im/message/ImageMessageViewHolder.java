package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Image message ViewHolder.
 */
public class ImageMessageViewHolder extends MessageRowViewHolder {
    /**
     * Adds nothing to MessageRowViewHolder and keeps no state of its own.
     */
    public ImageMessageViewHolder(View v) {
        super(v);
    }
}
