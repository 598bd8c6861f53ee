/*
 * Adds no fields; the two ids, the possibly null boxed replyId and the DetailBean go straight to
 * ReplyCreatedEvent.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean;

/**
 * Event bus event: create reply.
 */
public class CreateReplyEvent extends ReplyCreatedEvent {
    public CreateReplyEvent(long momentId, long commentId, Long replyId, DetailBean reply) {
        super(momentId, commentId, replyId, reply);
    }
}
