package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Adds no state or behaviour beyond BaseViewHolder2.
 */
public class GroupMuteViewHolder extends BaseViewHolder2 {

    public GroupMuteViewHolder(View itemView) {
        super(itemView);
    }
}
