/*
 * Holds relation entries, each linking a TUser with a since time, an int type and a RelationExtra
 * that carries a weight, a note and a voice url with its duration. It has the same layout as
 * ContactList, but the types are separate, so entries from one cannot be put in the other. The
 * extra's url and duration are written only through their public fields.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class RelationList {
    public List<RelationEntry> getRelations() {
        return relations;
    }

    public void setRelations(List<RelationEntry> relations) {
        this.relations = relations;
    }

    public static class RelationEntry {
        public long getSince() {
            return since;
        }

        public TUser getUser() {
            return user;
        }

        public RelationExtra getExtra() {
            return extra;
        }

        public void setSince(long since) {
            this.since = since;
        }

        /**
         * type has a setter but no getter, so code that needs it reads the public field.
         */
        public void setType(int type) {
            this.type = type;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public void setExtra(RelationExtra extra) {
            this.extra = extra;
        }

        public int type;
        public TUser user;
        /**
         * A long time value; it stays 0 when never set.
         */
        public long since;
        /**
         * Null until setExtra runs, so getExtra().getWeight() needs a null check first.
         */
        public RelationExtra extra;

        public static class RelationExtra {
            public long getWeight() {
                return weight;
            }

            public String getNote() {
                return note;
            }

            public void setWeight(long weight) {
                this.weight = weight;
            }

            public void setNote(String note) {
                this.note = note;
            }

            public long weight;
            public String note;

            /**
             * Address of the user's voice introduction and its length, shown on the rank list.
             */
            public String url;
            /**
             * A long that stays 0 until the field is written.
             */
            public long duration;

            public String getUrl() {
                return url;
            }

            public long getDuration() {
                return duration;
            }
        }
    }

    public List<RelationEntry> relations;
}
