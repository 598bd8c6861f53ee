/*
 * Holds one notice for display: its id, whether it is a cycle notice that NoticeManager
 * reschedules, and its text. All fields are public and mutable.
 */
package app.notice2;

public class Notice {
    public long id;
    public boolean cycle;
    public String content;

    public Notice(long id, boolean cycle, String content) {
        this.id = id;
        this.cycle = cycle;
        this.content = content;
    }

    public boolean isCycle() {
        return cycle;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }
}
