package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Adds nothing to MessageRowViewHolder. It only gives the placeholder row its own holder type.
 */
public class PlaceholderViewHolder extends MessageRowViewHolder {

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

}
