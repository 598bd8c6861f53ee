/*
 * Declares uploading one MediaFile or a list of them, emitting a string or list of strings through
 * a Single, with progress sent to a listener.
 */
package app.upload;

import java.util.List;

import io.reactivex.Single;

public interface FileUploader {
    public interface ProgressListener {
        void onProgress(FileUploader uploader, long current, long total);
    }

    public Single<String> uploadFile(MediaFile file, ProgressListener listener);

    public <T extends MediaFile> Single<List<String>> uploadFiles(List<T> files, ProgressListener listener);
}
