package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * The row holder of sticker messages. Adds nothing to MessageRowViewHolder; the provider shows the
 * sticker through setCustomView without a bubble.
 */
public class StickerViewHolder extends MessageRowViewHolder {

    public StickerViewHolder(View itemView) {
        super(itemView);
    }
}
