package bean;

/**
 * A flag with the time span it refers to. The online cache uses it as: start time = the user id,
 * end time = when the state was fetched, enabled = online.
 */
public class TimedFlagBean {
    public long startTime;
    public long endTime;
    public boolean enabled;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The user id of an online-state entry (its start time).
     */
    public long getUserId() {
        return startTime;
    }

    public boolean isOnline() {
        return enabled;
    }
}
