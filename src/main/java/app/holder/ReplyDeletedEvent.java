/*
 * Identifies a deleted reply by three ids: the moment, the comment under it and the reply itself.
 */
package app.holder;

/**
 * Event bus event: reply deleted.
 */
public class ReplyDeletedEvent {
    public final long momentId;
    public final long commentId;
    /**
     * A primitive long, unlike the Long in ReplyCreatedEvent, so it is never null.
     */
    public final long replyId;

    public ReplyDeletedEvent(long momentId, long commentId, long replyId) {
        this.momentId = momentId;
        this.commentId = commentId;
        this.replyId = replyId;
    }

    public long getMomentId() {
        return momentId;
    }

    public long getCommentId() {
        return commentId;
    }

    public long getReplyId() {
        return replyId;
    }
}
