/*
 * Gathers what is shown about one user: the TUser and TUserExtendInfo, a name, online, admin and
 * pinned flags, a boxed verified flag and score, a RecordDetail borrowed from RecordList, and a
 * Badge with a long level and a label.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;

public class UserProfile {
    public void setDetail(RecordList.RecordItem.RecordDetail detail) {
        this.detail = detail;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    public RecordList.RecordItem.RecordDetail getDetail() {
        return detail;
    }

    public Badge getBadge() {
        return badge;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setExtendInfo(TUserExtendInfo extendInfo) {
        this.extendInfo = extendInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    /**
     * Same RecordDetail type as RecordList entries, so one detail object can be held by a record
     * and a profile at once by reference.
     */
    public RecordList.RecordItem.RecordDetail detail;

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public TUser user;
    /**
     * Boxed, so getVerified returns null when never set, and unboxing it unchecked throws
     * NullPointerException; admin, by contrast, defaults to false.
     */
    public Boolean verified;
    public boolean admin;
    public boolean online;
    public String name;
    public TUserExtendInfo extendInfo;
    /**
     * Boxed Double that stays null when never set.
     */
    public Double score;
    public boolean pinned;

    public Double getScore() {
        return score;
    }

    public TUserExtendInfo getExtendInfo() {
        return extendInfo;
    }

    public boolean isAdmin() {
        return admin;
    }

    public Boolean getVerified() {
        return verified;
    }

    public TUser getUser() {
        return user;
    }

    public Badge badge;

    /**
     * Both fields stay 0 and null until set.
     */
    public static class Badge {
        public long getLevel() {
            return level;
        }

        public String getLabel() {
            return label;
        }

        public void setLevel(long level) {
            this.level = level;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public long level;
        public String label;
    }
}
