/*
 * Describes a local file for upload: path, name and MIME type are fixed at construction, while
 * remoteUrl, remoteKey and scene are filled in later through setters. The shorter constructors
 * chain down, deriving the name from the path and the MIME type from the name's extension.
 */
package app.upload;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.util.FileUtils;

public class MediaFile {
    public final String path;
    public final String name;
    public String remoteUrl;
    public String remoteKey;
    /**
     * What the upload is for, such as "greet"; null when the caller names none.
     */
    public String scene;
    public final String mimeType;

    /**
     * Looks the extension up in Android's MimeTypeMap; a null or empty result, as for an unknown
     * extension, falls back to application/octet-stream.
     */
    public static String mimeTypeOf(String ext) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);
        if (TextUtils.isEmpty(mimeType)) {
            return "application/octet-stream";
        } else {
            return mimeType;
        }
    }

    /**
     * The name comes from the path, and the next constructor derives the MIME type from that name.
     */
    public MediaFile(String path) {
        this(path, FileUtils.getFileName(path));
    }

    public MediaFile(String path, String name) {
        this(path, name, mimeTypeOf(FileUtils.getFileExtension(name)));
    }

    public MediaFile(String path, String name, String mimeType) {
        this.path = path;
        this.name = name;
        this.mimeType = mimeType;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setRemoteKey(String remoteKey) {
        this.remoteKey = remoteKey;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
