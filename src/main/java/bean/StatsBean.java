package bean;

import java.util.Set;

/**
 * The intimacy between the signed-in user and another user: its score (°C) and the relation tags.
 * Field names are the JSON names of the server's intimacy list.
 */
public class StatsBean {
    public long userId;
    public double score;
    public Set<String> tags;

    public long getUserId() {
        return userId;
    }

    public double getScore() {
        return score;
    }

    public Set<String> getTags() {
        return tags;
    }
}
