/*
 * Groups comments, each paired with its list of replies. Two different DetailBean types meet here:
 * the imported one from the comment package for the comment itself, and the fully qualified one
 * from the reply package for each reply, so a comment bean cannot be stored as a reply.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.DetailBean;

import java.util.List;

public class CommentList {
    public List<CommentEntry> getComments() {
        return comments;
    }

    public void setComments(List<CommentEntry> comments) {
        this.comments = comments;
    }

    public List<CommentEntry> comments;

    public static class CommentEntry {
        public List<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean> getReplies() {
            return replies;
        }

        public void setComment(DetailBean comment) {
            this.comment = comment;
        }

        public void setReplies(List<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean> replies) {
            this.replies = replies;
        }

        public DetailBean getComment() {
            return comment;
        }

        public DetailBean comment;
        public List<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean> replies;
    }
}
