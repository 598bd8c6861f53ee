package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * 占位 Message ViewHolder
 */
public class PlaceholderMessageViewHolder extends BaseViewHolder2 {
    /**
     * Adds nothing to BaseViewHolder2 and keeps no state of its own.
     */
    public PlaceholderMessageViewHolder(View v) {
        super(v);
    }
}
