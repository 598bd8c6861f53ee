/*
 * Contract for uploading and downloading named media files. Both start methods return a long and
 * take a queueTask flag. They report offsets through TaskProgressListener and the outcome through
 * TaskFailureListener, which carries both the success path and the error. Helpers resolve a file
 * path, check existence as a Single, and map an error code to text.
 */
package app.api;

import io.reactivex.Single;

public interface MediaTaskManager {
    interface TaskFailureListener {
        void onSucceeded(MediaTaskManager taskObject, String filePath);

        void onFailed(MediaTaskManager taskObject, Throwable taskError);
    }

    interface TaskProgressListener {
        void onProgress(MediaTaskManager taskObject, long currentOffset, long totalSize);
    }

    long startUpload(String fileName, int fileType, String filePath, boolean queueTask, TaskProgressListener progressListener, TaskFailureListener failureListener);

    long startDownload(String fileName, int fileType, boolean queueTask, TaskProgressListener progressListener, TaskFailureListener failureListener);

    String getFilePath(String fileName, int position, String tempPath);

    Single<Boolean> checkExists(String fileName);

    String getErrorMessage(int errorCode);
}
