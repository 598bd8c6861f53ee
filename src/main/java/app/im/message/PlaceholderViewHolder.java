package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Adds nothing to BaseViewHolder2. It only gives the placeholder row its own holder type.
 */
public class PlaceholderViewHolder extends BaseViewHolder2 {

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

}
