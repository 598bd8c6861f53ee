package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Adds no state or behaviour beyond MessageRowViewHolder.
 */
public class GroupMuteViewHolder extends MessageRowViewHolder {

    public GroupMuteViewHolder(View itemView) {
        super(itemView);
    }
}
