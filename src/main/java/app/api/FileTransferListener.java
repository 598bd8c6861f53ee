/*
 * Adds files, resource ids or Uris for upload or download, each returning an int; setStatus takes
 * a status value.
 */
package app.api;

import android.net.Uri;

public interface FileTransferListener {
    int addFile(String filePath, boolean isUpload);

    int addResource(int resourceId, boolean isUpload);

    void setStatus(int status);

    int addUri(Uri path, boolean isUpload);
}
