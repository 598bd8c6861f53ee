/*
 * Wraps a list of VisitRecord entries, each holding a TUser, an int level, a long visit time and
 * flags, all stored as set.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class VisitRecordList {
    /**
     * Stays null until setVisits is called; the list is kept by reference, not copied.
     */
    public List<VisitRecord> visits;

    public List<VisitRecord> getVisits() {
        return visits;
    }

    public void setVisits(List<VisitRecord> visits) {
        this.visits = visits;
    }

    public static class VisitRecord {
        public TUser user;
        public int level;
        public long visitTime;
        /**
         * anonymous and user are independent fields; setting anonymous does not clear user.
         */
        public boolean anonymous;

        public long getVisitTime() {
            return visitTime;
        }

        public int getLevel() {
            return level;
        }

        public TUser getUser() {
            return user;
        }

        public boolean isAnonymous() {
            return anonymous;
        }

        public void setVisitTime(long visitTime) {
            this.visitTime = visitTime;
        }

        public void setAnonymous(boolean anonymous) {
            this.anonymous = anonymous;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        /**
         * In a family member list: the member's experience value and whether the member is muted.
         */
        public long expValue;
        /**
         * expValue has a getter but no setter, so it is filled through the public field; muted has
         * both.
         */
        public boolean muted;

        public long getExpValue() {
            return expValue;
        }

        public boolean isMuted() {
            return muted;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }
    }
}
