package app.model2;

/**
 * A count paired with a long expiry. Both read 0 until set.
 */
public class CountWithExpiry {
    public int count;
    public long expiry;

    public long getExpiry() {
        return this.expiry;
    }

    public int getCount() {
        return this.count;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * As a pending match, the match type (1 voice, 2 video) is kept as count and the match id as
     * expiry.
     */
    public int getType() {
        return this.count;
    }

    public void setType(int type) {
        this.count = type;
    }

    public long getMatchId() {
        return this.expiry;
    }

    public void setMatchId(long matchId) {
        this.expiry = matchId;
    }
}
