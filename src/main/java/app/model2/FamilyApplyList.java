/*
 * Wraps a list of Comment entries, each pairing a TUser with an id, text, an int type and a long
 * time; the outer class only holds and hands out the list it was given.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class FamilyApplyList {
    /**
     * Stored as passed to setComments, so later changes to that list show through getComments; it
     * stays null until set.
     */
    public List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public static class Comment {
        public long commentId;
        public TUser user;
        public String text;
        public int type;
        /**
         * time has a setter but no getter, so it is read through the public field.
         */
        public long time;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public long getCommentId() {
            return commentId;
        }

        public void setCommentId(long commentId) {
            this.commentId = commentId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }
    }
}
