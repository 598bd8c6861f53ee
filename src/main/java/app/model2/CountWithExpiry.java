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
}
