package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Image message ViewHolder.
 */
public class ImageMessageViewHolder extends BaseViewHolder2 {
    /**
     * Adds nothing to BaseViewHolder2 and keeps no state of its own.
     */
    public ImageMessageViewHolder(View v) {
        super(v);
    }
}
