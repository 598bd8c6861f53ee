/*
 * Holds a set of statistics values: a long total and timestamp, an int count and level, a float
 * ratio and a label. Each stays zero or null until set, and the class is final, so it cannot be
 * subclassed.
 */
package app.model2;

public final class Counters {
    public long getTotal() {
        return total;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getRatio() {
        return ratio;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long total;
    public long timestamp;
    public int count;
    public int level;
    public float ratio;
    public String label;
}
