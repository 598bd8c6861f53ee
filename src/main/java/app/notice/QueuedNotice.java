/*
 * Base for queued notices: type tags the subclass with a fixed code (0–5 across the subclasses),
 * and time is the sort key, with larger values taken first.
 */
package app.notice;

public abstract class QueuedNotice {

    public int type;
    public long time;

    public QueuedNotice(int type, long time) {
        this.type = type;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

}
