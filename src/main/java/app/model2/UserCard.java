/*
 * Holds display data for one user card: the TUser, a count, text fields, boolean flags and a
 * nullable Integer tag, all public and each with a getter and setter except title. No field is
 * derived from another, so avatar and nickname here can differ from whatever user holds.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

public class UserCard {
    public TUser user;
    public int count;
    /**
     * title has a setter but no getter; it is read through the public field.
     */
    public String title;
    public String avatar;
    public String nickname;
    public String desc;
    public boolean visible;
    public boolean selected;
    /**
     * visible, selected, hidden, enabled and locked are independent; nothing stops visible and
     * hidden from both being true.
     */
    public boolean hidden;
    /**
     * An Integer, so it may be null; unboxing a null tag into an int throws NullPointerException.
     */
    public Integer tag;
    public boolean enabled;
    public boolean locked;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
