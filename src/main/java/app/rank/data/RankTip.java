/*
 * Mutable, Serializable record of a ranking notice: avatar, nickname and title strings plus a
 * group id and a long time value.
 */
package app.rank.data;

import java.io.Serializable;

public class RankTip implements Serializable {
    public String avatar, nickname, title;
    /**
     * groupId has a setter but no getter, so it can only be read through the public field.
     */
    public long groupId, time;

    public long getTime() {
        return time;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
