package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Secondary message ViewHolder.
 */
public class SecondaryMessageViewHolder extends BaseViewHolder2 {
    /**
     * Adds nothing to BaseViewHolder2 and keeps no state of its own.
     */
    public SecondaryMessageViewHolder(View v) {
        super(v);
    }
}
