package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Adds nothing to BaseViewHolder2 and exists only as its own type.
 */
public class MessageViewHolder2 extends BaseViewHolder2 {

    public MessageViewHolder2(View content) {
        super(content);
    }

}
