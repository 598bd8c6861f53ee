/*
 * Wraps a list of ScoreEntry values, each holding a long score, a TUser and a long timestamp, all
 * stored as set with no ordering imposed here.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class ScoreList {
    public List<ScoreEntry> scores;

    public List<ScoreEntry> getScores() {
        return scores;
    }

    public void setScores(List<ScoreEntry> scores) {
        this.scores = scores;
    }

    public static class ScoreEntry {
        public long score;
        public TUser user;
        public long timestamp;

        public long getScore() {
            return score;
        }

        /**
         * Stores s as given; any long, including zero or a negative value, is accepted.
         */
        public void setScore(long s) {
            this.score = s;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long t) {
            this.timestamp = t;
        }

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }
    }
}
