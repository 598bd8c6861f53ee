/*
 * Holds the settings for one image export: pixel width and height, compression format and quality,
 * destination folder and file name, plus a Version. Every field is public and mutable, so the
 * getters and direct field access always see the same values.
 */
package app.image2;

import android.graphics.Bitmap;

public class ImageExportOptions {

    public int width;
    public int height;
    public Bitmap.CompressFormat format;
    public int quality;
    public String outputPath;
    public String fileName;
    /**
     * Set by the constructor but reachable only through this public field, since no getter returns
     * it.
     */
    public Version version;

    public ImageExportOptions(int width, int height, Bitmap.CompressFormat format, int quality, String outputPath, String fileName, Version version) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.quality = quality;
        this.outputPath = outputPath;
        this.fileName = fileName;
        this.version = version;
    }

    public Bitmap.CompressFormat getFormat() {
        return this.format;
    }

    public int getQuality() {
        return this.quality;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
