package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

public class TaskRewardViewHolder  extends BaseViewHolder2 {
    /**
     * Adds nothing to BaseViewHolder2 and keeps no state of its own.
     */
    public TaskRewardViewHolder(View v) {
        super(v);
    }
}
