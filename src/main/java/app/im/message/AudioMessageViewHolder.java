package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * 语音消息ViewHolder
 */
public class AudioMessageViewHolder extends BaseViewHolder2 {
    /**
     * Adds nothing to BaseViewHolder2 and keeps no state of its own.
     */
    public AudioMessageViewHolder(View v) {
        super(v);
    }
}
