/*
 * Carries a content bean plus two reply beans, reply and parentReply, for one feed item, and
 * passes 3 to the UserEvent constructor where the other feed classes pass 0, 1 and 2.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean;

public class ReplyFeed extends UserEvent {
    public DetailBean content;
    public com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean reply;
    /**
     * Same reply bean type as reply; nothing here links the two, so either may be null or both may
     * hold the same object.
     */
    public com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean parentReply;

    public ReplyFeed() {
        super(3);
    }

    public DetailBean getContent() {
        return content;
    }

    public com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean getReply() {
        return reply;
    }

    public com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean getParentReply() {
        return parentReply;
    }

    public void setContent(DetailBean content) {
        this.content = content;
    }

    public void setReply(com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean reply) {
        this.reply = reply;
    }

    public void setParentReply(com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean parentReply) {
        this.parentReply = parentReply;
    }
}
