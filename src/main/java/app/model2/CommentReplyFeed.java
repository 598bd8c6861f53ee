/*
 * Carries a content bean, a comment bean and a reply bean for one feed item, and passes 2 to the
 * UserEvent constructor where the other feed classes pass 0, 1 and 3.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean;

public class CommentReplyFeed extends UserEvent {
    public DetailBean content;
    /**
     * comment has a setter but no getter, so readers use the public field; it and reply are fully
     * qualified because the imported DetailBean is the content bean type.
     */
    public com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.DetailBean comment;
    public com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean reply;

    public CommentReplyFeed() {
        super(2);
    }

    public DetailBean getContent() {
        return content;
    }

    public void setContent(DetailBean content) {
        this.content = content;
    }

    public void setComment(com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.DetailBean comment) {
        this.comment = comment;
    }

    public com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean getReply() {
        return reply;
    }

    public void setReply(com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean reply) {
        this.reply = reply;
    }
}
