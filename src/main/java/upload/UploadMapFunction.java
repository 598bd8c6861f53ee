/*
 * One step of a sequential batch upload: it carries the batch state and, when applied to the
 * previous file's key, returns the upload of the file at index through
 * BatchUploader.uploadSegment.
 */
package upload;

import io.reactivex.functions.Function;

import app.upload.FileUploader;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the upload of the file at {@code index} once the previous upload has emitted its result.
 */
public final class UploadMapFunction implements Function {
    public final BatchUploader uploader;
    /**
     * results, sizes, tasks and cancelled are the same objects in every step of one batch, so the
     * keys each step adds to results are visible to the steps after it.
     */
    public final List results;
    public final int index;
    public final List sizes;
    public final List tasks;
    public final AtomicBoolean cancelled;
    public final FileUploader.ProgressListener listener;
    public final long totalSize;

    public UploadMapFunction(BatchUploader uploader,
                      List results,
                      int index,
                      List sizes,
                      List tasks,
                      AtomicBoolean cancelled,
                      FileUploader.ProgressListener listener,
                      long totalSize) {
        this.uploader = uploader;
        this.results = results;
        this.index = index;
        this.sizes = sizes;
        this.tasks = tasks;
        this.cancelled = cancelled;
        this.listener = listener;
        this.totalSize = totalSize;
    }

    @Override
    public final Object apply(Object key) {
        // The key must be a String; it is added to results before the upload of the file at index
        // starts.
        return BatchUploader.uploadSegment(uploader, results, index, sizes,
                tasks, cancelled, listener, totalSize, (String) key);
    }
}
