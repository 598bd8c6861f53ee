package app.task;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents of the main tasks (type 1) and the side tasks (type 27) of the task list.
 */
public class TaskGroups {
    public final List<Entry> mainEntries = new ArrayList<>();
    public final List<Entry> sideEntries = new ArrayList<>();

    public void addMain(Entry entry) {
        mainEntries.add(entry);
    }

    public void addSide(Entry entry) {
        sideEntries.add(entry);
    }

    /**
     * One task's content text.
     */
    public static class Entry {
        public String content;

        public void setContent(String content) {
            this.content = content;
        }
    }
}
