package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Adds no state or behaviour beyond MessageRowViewHolder.
 */
public class SystemTipViewHolder extends MessageRowViewHolder {

    public SystemTipViewHolder(View itemView) {
        super(itemView);
    }
}
