package app.holder;

/**
 * Event bus event: delete comment.
 */
public class DeleteCommentEvent extends CommentDeletedEvent {
    public DeleteCommentEvent(long momentId, long commentId) {
        super(momentId, commentId);
    }
}
