package app.model2;

/**
 * Holds a GiftOrder with a long time value; no unit is enforced.
 */
public class TimedTarget {
    public long time;
    public GiftOrder target;

    public GiftOrder getTarget() {
        return target;
    }

    public void setTarget(GiftOrder target) {
        this.target = target;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * A box list entry keeps its id as time and its box as target.
     */
    public void setId(long id) {
        this.time = id;
    }

    public void setBox(GiftOrder box) {
        this.target = box;
    }
}
