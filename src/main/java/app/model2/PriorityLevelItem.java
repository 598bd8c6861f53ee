/*
 * A MediaFile with fixed priority, level and expiry values. The four-argument constructor takes
 * the name from FileUtils.getFileName(path) and delegates to the five-argument one; the values are
 * stored as given.
 */
package app.model2;

import app.upload.MediaFile;
import app.util.FileUtils;

public class PriorityLevelItem extends MediaFile {
    public final int priority;
    public final int level;
    public final long expiry;

    public PriorityLevelItem(String path, int priority, int level, long expiry) {
        this(path, FileUtils.getFileName(path), priority, level, expiry);
    }

    public long getExpiry() {
        return this.expiry;
    }

    public int getLevel() {
        return this.level;
    }

    public int getPriority() {
        return this.priority;
    }

    public PriorityLevelItem(String path, String name, int priority, int level, long expiry) {
        super(path, name);
        this.priority = priority;
        this.level = level;
        this.expiry = expiry;
    }
}
