/*
 * Holds a comment bean and a content bean as public fields with plain accessors, and passes 1 to
 * the UserEvent constructor where the other feed classes pass 0, 2 and 3.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean;

public class CommentFeed extends UserEvent {
    /**
     * Fully qualified because the simple name DetailBean is already imported for the content bean
     * type.
     */
    public com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.DetailBean comment;
    public DetailBean content;

    public CommentFeed() {
        super(1);
    }

    public com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.DetailBean getComment() {
        return comment;
    }

    public void setComment(com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.DetailBean comment) {
        this.comment = comment;
    }

    public DetailBean getContent() {
        return content;
    }

    public void setContent(DetailBean content) {
        this.content = content;
    }
}
