package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Adds nothing to MessageRowViewHolder. The provider supplies the card through setCustomView.
 */
public class GroupGiftSentViewHolder extends MessageRowViewHolder {

    public GroupGiftSentViewHolder(View itemView) {
        super(itemView);
    }

}
