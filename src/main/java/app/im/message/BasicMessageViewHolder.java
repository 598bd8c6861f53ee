package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * 基础消息ViewHolder
 */
public class BasicMessageViewHolder extends BaseViewHolder2 {
    /**
     * Adds nothing to BaseViewHolder2 and keeps no state of its own.
     */
    public BasicMessageViewHolder(View v) {
        super(v);
    }
}
