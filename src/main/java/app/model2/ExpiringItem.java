/*
 * A MediaFile that also carries a fixed expiry value. The two-argument constructor takes the name
 * from FileUtils.getFileName(path) and delegates to the three-argument constructor.
 */
package app.model2;

import app.upload.MediaFile;
import app.util.FileUtils;

public class ExpiringItem extends MediaFile {
    public final long expiry;

    public ExpiringItem(String path, long expiry) {
        this(path, FileUtils.getFileName(path), expiry);
    }

    public long getExpiry() {
        return this.expiry;
    }

    public ExpiringItem(String path, String name, long expiry) {
        super(path, name);
        this.expiry = expiry;
    }
}
