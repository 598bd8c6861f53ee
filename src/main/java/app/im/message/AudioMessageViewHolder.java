package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * 语音消息ViewHolder
 */
public class AudioMessageViewHolder extends MessageRowViewHolder {
    /**
     * Adds nothing to MessageRowViewHolder and keeps no state of its own.
     */
    public AudioMessageViewHolder(View v) {
        super(v);
    }
}
