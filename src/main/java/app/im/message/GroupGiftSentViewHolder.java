package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Adds nothing to BaseViewHolder2. The provider supplies the card through setCustomView.
 */
public class GroupGiftSentViewHolder extends BaseViewHolder2 {

    public GroupGiftSentViewHolder(View itemView) {
        super(itemView);
    }

}
