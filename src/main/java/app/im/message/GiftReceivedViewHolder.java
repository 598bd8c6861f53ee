package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Adds nothing to MessageRowViewHolder and exists only as its own type.
 */
public class GiftReceivedViewHolder extends MessageRowViewHolder {

    public GiftReceivedViewHolder(View content) {
        super(content);
    }

}
