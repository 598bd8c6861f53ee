/*
 * Names a deleted comment by two longs, the moment id and the comment id, both fixed at
 * construction. DeleteCommentEvent extends it.
 */
package app.holder;

/**
 * Event bus event: comment deleted.
 */
public class CommentDeletedEvent {
    public final long momentId;
    public final long commentId;

    public CommentDeletedEvent(long momentId, long commentId) {
        this.momentId = momentId;
        this.commentId = commentId;
    }

    public long getMomentId() {
        return momentId;
    }

    public long getCommentId() {
        return commentId;
    }
}
