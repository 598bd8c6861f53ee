/*
 * Holds a named record with a code and start and end times, plus a separate trio of id, time and
 * content with their own getters and setters. The two groups share no field, so setTime does not
 * touch startTime or endTime. code has a setter but no getter here.
 */
package app.model2;

public class TimedNameRecord {
    public long startTime;
    public String code;
    public String name;
    /**
     * Nothing here checks that endTime is not before startTime.
     */
    public long endTime;
    /**
     * id, time and content are the stored notify's id, its time and its text, as the notice list
     * shows them.
     */
    public long id;
    public long time;
    public String content;

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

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
