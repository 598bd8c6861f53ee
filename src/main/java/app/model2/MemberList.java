/*
 * Holds a list of members and a boxed total. Each member carries a name, a verified flag, vip and
 * admin flags and a long time.
 */
package app.model2;

import java.util.List;

public class MemberList {
    public List<MemberEntry> getMembers() {
        return members;
    }


    public void setMembers(List<MemberEntry> members) {
        this.members = members;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<MemberEntry> members;
    /**
     * Boxed, so it is null until setTotal runs.
     */
    public Integer total;

    public static class MemberEntry {
        public String getName() {
            return name;
        }

        public Boolean getVip() {
            return vip;
        }

        public Boolean getAdmin() {
            return admin;
        }

        public long getTime() {
            return time;
        }

        public boolean isVerified() {
            return verified;
        }

        public void setVerified(boolean verified) {
            this.verified = verified;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVip(Boolean vip) {
            this.vip = vip;
        }

        public void setAdmin(Boolean admin) {
            this.admin = admin;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String name;
        public boolean verified;
        /**
         * vip and admin are boxed Booleans, so getVip and getAdmin return null when never set and
         * must be null-checked before unboxing; verified is primitive and defaults to false.
         */
        public Boolean vip;
        public Boolean admin;
        /**
         * A long time value that stays 0 when never set.
         */
        public long time;
    }
}
