package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * The row holder of sticker messages. Adds nothing to BaseViewHolder2; the provider shows the
 * sticker through setCustomView without a bubble.
 */
public class StickerViewHolder extends BaseViewHolder2 {

    public StickerViewHolder(View itemView) {
        super(itemView);
    }
}
