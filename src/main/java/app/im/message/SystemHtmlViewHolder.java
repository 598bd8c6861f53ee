package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Adds no state or behaviour beyond MessageRowViewHolder.
 */
public class SystemHtmlViewHolder extends MessageRowViewHolder {

    public SystemHtmlViewHolder(View itemView) {
        super(itemView);
    }
}
