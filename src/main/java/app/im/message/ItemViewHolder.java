/*
 * Message row holder that adds nothing beyond MessageRowViewHolder's constructor.
 */
package app.im.message;

import android.view.View;

public class ItemViewHolder extends chat.holder.MessageRowViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
