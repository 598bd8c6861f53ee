/*
 * Wraps a list of name entries, each paired with a checked flag that setChecked can flip.
 * setEntries stores the given list reference and getEntries returns that same reference, with no
 * copy; it stays null until set.
 */
package app.model2;

import java.util.List;

public class CheckedNameList {
    public List<CheckedNameEntry> entries;

    public List<CheckedNameEntry> getEntries() {
        return this.entries;
    }

    public void setEntries(List<CheckedNameEntry> list) {
        this.entries = list;
    }

    public static class CheckedNameEntry {
        public String name;
        public boolean checked;

        public String getName() {
            return this.name;
        }

        public boolean getChecked() {
            return this.checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setName(String str) {
            this.name = str;
        }
    }
}
