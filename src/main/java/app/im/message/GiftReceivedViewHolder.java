package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Adds nothing to BaseViewHolder2 and exists only as its own type.
 */
public class GiftReceivedViewHolder extends BaseViewHolder2 {

    public GiftReceivedViewHolder(View content) {
        super(content);
    }

}
