package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

public class TaskRewardViewHolder  extends MessageRowViewHolder {
    /**
     * Adds nothing to MessageRowViewHolder and keeps no state of its own.
     */
    public TaskRewardViewHolder(View v) {
        super(v);
    }
}
