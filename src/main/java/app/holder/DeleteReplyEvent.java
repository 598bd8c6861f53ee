package app.holder;

/**
 * Event bus event: delete reply.
 */
public class DeleteReplyEvent extends ReplyDeletedEvent {
    public DeleteReplyEvent(long momentId, long commentId, long replyId) {
        super(momentId, commentId, replyId);
    }
}
