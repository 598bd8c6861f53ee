package app.im.message;

import android.view.View;

import chat.holder.BaseViewHolder2;

/**
 * Adds nothing to BaseViewHolder2 and exists only as its own type.
 */
public class CommentViewHolder extends BaseViewHolder2 {

    public CommentViewHolder(View content) {
        super(content);
    }

}
