package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Adds no state or behaviour beyond MessageRowViewHolder.
 */
public class TextItemViewHolder extends MessageRowViewHolder {

    public TextItemViewHolder(View itemView) {
        super(itemView);
    }
}
