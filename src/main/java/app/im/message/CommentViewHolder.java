package app.im.message;

import android.view.View;

import chat.holder.MessageRowViewHolder;

/**
 * Adds nothing to MessageRowViewHolder and exists only as its own type.
 */
public class CommentViewHolder extends MessageRowViewHolder {

    public CommentViewHolder(View content) {
        super(content);
    }

}
