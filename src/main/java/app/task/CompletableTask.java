package app.task;

/**
 * A profile task (voice, monologue, base info ...) with its reward in the title, and whether it
 * is done.
 */
public class CompletableTask {
    public int type;
    public String title;
    public boolean completed;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
