package app.model2;

/**
 * A named record with start and end times as longs. code has only a setter, and nothing checks
 * that the start comes before the end.
 */
public class TimedNameRecord {
    public long startTime;
    public String code;
    public String name;
    public long endTime;

    public String getName() {
        return this.name;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCode(String str) {
        this.code = str;
    }
}
