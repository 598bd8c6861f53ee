package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Adds no state or behaviour beyond BaseViewHolder2.
 */
public class SystemHtmlViewHolder extends BaseViewHolder2 {

    public SystemHtmlViewHolder(View itemView) {
        super(itemView);
    }
}
