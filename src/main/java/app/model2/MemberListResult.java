/*
 * Holds one page of member entries together with a total, a visible flag and a locked flag. Each
 * MemberEntry carries an index, a title, a subtitle, a selected flag and a score, all set
 * independently.
 */
package app.model2;

import java.util.List;

public class MemberListResult {
    public List<MemberEntry> members;
    public boolean visible;
    /**
     * total is set on its own and is not tied to members.size(), so code that pages through
     * results must not assume the two match.
     */
    public int total;
    public boolean locked;

    public List<MemberEntry> getMembers() {
        return this.members;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public int getTotal() {
        return this.total;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public void setMembers(List<MemberEntry> list) {
        this.members = list;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public static class MemberEntry {
        /**
         * index has a setter but no getter here, so it can only be read through the public field.
         */
        public int index;
        public String subtitle;
        public String title;
        public boolean selected;
        public int score;

        public String getSubtitle() {
            return this.subtitle;
        }

        public String getTitle() {
            return this.title;
        }

        public int getScore() {
            return this.score;
        }

        public boolean getSelected() {
            return this.selected;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setSubtitle(String str) {
            this.subtitle = str;
        }

        public void setTitle(String str) {
            this.title = str;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
