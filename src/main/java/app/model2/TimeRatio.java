/*
 * Pairs a long time with a double ratio as a mutable bean, with no range check on either.
 */
package app.model2;

public class TimeRatio {
    public long time;
    public double ratio;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
