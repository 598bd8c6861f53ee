package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Adds no state or behaviour beyond BaseViewHolder2.
 */
public class SystemTipViewHolder extends BaseViewHolder2 {

    public SystemTipViewHolder(View itemView) {
        super(itemView);
    }
}
