/*
 * A MediaFile with fixed minValue and maxValue. The constructors chain: a path alone gets its name
 * from FileUtils.getFileName, and a path with a name gets its MIME type through
 * MediaFile.mimeTypeOf, using the extension of the path's file type. Both values are stored as
 * given, with no check between them.
 */
package app.model2;

import app.upload.MediaFile;
import app.util.FileTypeUtils;
import app.util.FileUtils;

public class IntRangeItem extends MediaFile {
    public final int minValue;
    public final int maxValue;

    public IntRangeItem(String path, int minValue, int maxValue) {
        this(path, FileUtils.getFileName(path), minValue, maxValue);
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public IntRangeItem(String path, String name, int minValue, int maxValue) {
        this(path, name, MediaFile.mimeTypeOf(FileTypeUtils.getFileType(path).getExtension()), minValue, maxValue);
    }

    public IntRangeItem(String path, String name, String mimeType, int minValue, int maxValue) {
        super(path, name, mimeType);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
