/*
 * Reports a new reply to a comment on a moment, locating it by moment id and comment id and
 * carrying the reply's DetailBean.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean;

/**
 * Event bus event: reply created.
 */
public class ReplyCreatedEvent {
    public final long momentId;
    public final long commentId;
    /**
     * Boxed, unlike the other ids, so it can be null when no reply id is given.
     */
    public final Long replyId;
    public final DetailBean reply;

    public ReplyCreatedEvent(long momentId, long commentId, Long replyId, DetailBean reply) {
        this.momentId = momentId;
        this.commentId = commentId;
        this.replyId = replyId;
        this.reply = reply;
    }

    public long getMomentId() {
        return momentId;
    }

    public long getCommentId() {
        return commentId;
    }

    public Long getReplyId() {
        return replyId;
    }

    public DetailBean getReply() {
        return reply;
    }
}
