/*
 * Carries one family's details as a mutable bean: identity and profile strings, online, friend,
 * vip and blocked flags, a score and level, a Stats block of counters and level progress, a
 * visitor list and a SelfInfoBean from the family DetailBean type. Nothing here derives one field
 * from another, and each accessor just reads or writes its field, so the nested objects and the
 * list are shared by reference with whoever set them.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.DetailBean;

import java.util.List;

/**
 * Detail of one family, as the family detail request returns it. Every field is public and
 * mutable. nickname, score and blocked have setters only, so they are read through the fields.
 */
public class FamilyDetail {
    public long userId;
    /**
     * user and userId are set independently; nothing here keeps userId in step with user.
     */
    public TUser user;
    public String nickname;
    public String avatarUrl;
    public String signature;
    public boolean online;
    public boolean friend;
    public int score;
    /**
     * This level belongs to the detail itself and is separate from Stats.level; setting one leaves
     * the other unchanged.
     */
    public int level;
    public Stats stats;
    /**
     * Null until setVisitors is called; each Visitor pairs a TUser with an int count.
     */
    public List<Visitor> visitors;
    public boolean blocked;
    /**
     * Kept as the SelfInfoBean object itself, not copied into fields here, so changes made to it
     * after setSelfInfo show through getSelfInfo.
     */
    public DetailBean.SelfInfoBean selfInfo;
    public boolean vip;
    public String region;

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getRegion() {
        return region;
    }

    public long getUserId() {
        return userId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<Visitor> getVisitors() {
        return visitors;
    }

    public void setVisitors(List<Visitor> visitors) {
        this.visitors = visitors;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public DetailBean.SelfInfoBean getSelfInfo() {
        return selfInfo;
    }

    public void setSelfInfo(DetailBean.SelfInfoBean selfInfo) {
        this.selfInfo = selfInfo;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isVip() {
        return vip;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * One visitor entry; count is a plain int set through setCount with no lower bound, so zero or
     * negative values are stored as given.
     */
    public static class Visitor {
        public TUser user;
        public int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }
    }

    /**
     * Two groups share this class: rank, fans, wealth, charm and lastActive have getters and
     * setters, while the level group below has getters only and is filled through its public
     * fields.
     */
    public static class Stats {
        public int rank;
        public int fans;
        /**
         * wealth, charm and lastActive are longs while rank and fans are ints, so of these five
         * only the first three can hold values past Integer.MAX_VALUE.
         */
        public long wealth;
        public long charm;
        public long lastActive;

        public long getWealth() {
            return wealth;
        }

        public void setWealth(long wealth) {
            this.wealth = wealth;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public long getLastActive() {
            return lastActive;
        }

        public void setLastActive(long lastActive) {
            this.lastActive = lastActive;
        }

        public int getFans() {
            return fans;
        }

        public void setFans(int fans) {
            this.fans = fans;
        }

        public long getCharm() {
            return charm;
        }

        public void setCharm(long charm) {
            this.charm = charm;
        }

        /**
         * A family's level data: its level, the level the progress bar starts from, the experience
         * so far, the experience the next level needs, and its prestige.
         */
        public int level;
        public int lowLevel;
        public long exp;
        public long nextLevelExp;
        public long prestige;

        public int getLevel() {
            return level;
        }

        public int getLowLevel() {
            return lowLevel;
        }

        public long getExp() {
            return exp;
        }

        public long getNextLevelExp() {
            return nextLevelExp;
        }

        public long getPrestige() {
            return prestige;
        }
    }
}
