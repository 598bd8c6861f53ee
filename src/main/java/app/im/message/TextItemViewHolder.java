package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Adds no state or behaviour beyond BaseViewHolder2.
 */
public class TextItemViewHolder extends BaseViewHolder2 {

    public TextItemViewHolder(View itemView) {
        super(itemView);
    }
}
