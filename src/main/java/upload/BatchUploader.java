/*
 * Uploads media files by first requesting an upload URL for each file, then sending the file from
 * its path and recording the returned path as the file's remote key. Without a progress listener,
 * uploadFiles starts all uploads together and zips their keys. With a listener, it chains the
 * uploads so each starts only after the previous one emits its key, and it passes the shared
 * results list, sizes, cancelled flag and total to every UploadMapFunction step. In both cases
 * keys come back in input order.
 */
package upload;

import com.evdarex.datacenter.http.modules.base.base.common.beans.UploadUrlBean;

import app.error2.CodedException;

import app.transfer.FileTransfer;

import app.upload.FileUploader;
import app.upload.MediaFile;

import com.blankj.utilcode.util.ThreadUtils;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import startup.StringRes;

import uploadurl.UploadUrlRequest;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class BatchUploader implements FileUploader {
    // Progress of the first file; its bytes are already the position within the whole batch.
    public static void postFileProgress(AtomicBoolean cancelled, final ProgressListener listener,
                                         final long totalSize, final FileUploader uploader,
                                         final long fileBytesSent, final long fileBytesTotal) {
        // The cancelled check runs inside the posted runnable, at delivery time, so events queued
        // before the batch ended are dropped; totalSize replaces fileBytesTotal.
        ThreadUtils.runOnUiThread(() -> notifyFileProgress(cancelled, listener, uploader, fileBytesSent, totalSize));
    }

    public static void notifyFileProgress(AtomicBoolean cancelled, ProgressListener listener, FileUploader uploader,
                                           long bytesSent, long totalSize) {
        if (!cancelled.get()) {
            listener.onProgress(uploader, bytesSent, totalSize);
        }
    }

    // Progress of a later file, offset by the sizes of the files uploaded before it.
    public static void postChunkProgress(AtomicBoolean cancelled, final ProgressListener listener,
                                          final long allPreviousSize, final long totalSize,
                                          final FileUploader uploader,
                                          final long bytesSent, final long bytesTotal) {
        ThreadUtils.runOnUiThread(() -> notifyChunkProgress(cancelled, listener, uploader, allPreviousSize, bytesSent, totalSize));
    }

    public static void notifyChunkProgress(AtomicBoolean cancelled, ProgressListener listener, FileUploader uploader,
                                            long allPreviousSize, long bytesSent, long totalSize) {
        if (!cancelled.get()) {
            // With sizes 100, 200 and 300 the total is 600; 50 bytes into the third file are
            // reported as 350 of 600.
            listener.onProgress(uploader, allPreviousSize + bytesSent, totalSize);
        }
    }

    public static BatchUploader instance;

    public static BatchUploader getInstance() {
        if (null == instance) {
            instance = new BatchUploader();
        }
        return instance;
    }

    private void dispatchProgress(AtomicBoolean cancelled,
                                  final ProgressListener listener,
                                  final long finishedSize,
                                  final long totalSize) {
        if(!cancelled.get()) {
            // Reports this uploader with the single file's own byte counts; in a batch, the
            // listener receiving them re-posts them as batch-wide values, so each event crosses to
            // the UI thread twice.
            listener.onProgress(this, finishedSize, totalSize);
        }
    }

    private void postDispatchProgress(AtomicBoolean cancelled,
                                      final ProgressListener listener,
                                      final long finishedSize,
                                      final long totalSize) {
        ThreadUtils.runOnUiThread(() -> dispatchProgress(cancelled, listener, finishedSize, totalSize));
    }

    public static SingleSource uploadSegment(BatchUploader uploader,
                                    List results,
                                    int index,
                                    List sizes,
                                    List medias,
                                    AtomicBoolean cancelled,
                                    ProgressListener listener,
                                    long totalSize,
                                    String result) {
        try {
            // chainUploadStep declares Exception while UploadMapFunction.apply declares none, so
            // sneakyThrow rethrows whatever is thrown without wrapping it.
            return uploader.chainUploadStep(results, index, sizes, medias, cancelled, listener, totalSize, result);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private SingleSource chainUploadStep(List results,
                                                   int index,
                                                   List sizes,
                                                   List medias,
                                                   final AtomicBoolean cancelled,
                                                   final ProgressListener listener,
                                                   final long totalSize,
                                                   String result)throws Exception {
        // result is the key emitted by the file at index-1, so adding it here keeps results in
        // input order before the next file starts.
        results.add(result);
        // Sum sizes of prior files so chunk-level bytes report the cumulative global position
        long allPreviousSize = 0;
        for (int k = 0; k < index; k++) {
            // For index 2 with sizes 100 and 200, allPreviousSize is 300.
            allPreviousSize += (Long) sizes.get(k);
        }
        final long basePrevious = allPreviousSize;
        return uploadFile(
                (MediaFile) medias.get(index),
                (uploader, sent, total) -> postChunkProgress(
                        cancelled,
                        listener,
                        basePrevious,
                        totalSize,
                        uploader,
                        sent,
                        total));
    }

    /**
     * Both cancel and abort only set the flag; cancel ends a batch's progress, and abort ends one
     * file's.
     */
    public static void cancel(AtomicBoolean cancelled) throws Exception {
        cancelled.set(true);
    }

    public static List appendResult(List results,
                                                String result) throws Exception {
        // Adds the last file's key; each chain step added the earlier keys, so the returned list
        // holds every key in order.
        results.add(result);
        return results;
    }

    public static void abort(AtomicBoolean cancelled) throws Exception {
        cancelled.set(true);
    }

    public static String finishUpload(UploadUrlBean uploadUrl, MediaFile file, ResponseBody body)
            throws Exception {
        // The remote key is the path returned with the upload URL, stored on the file before it is
        // emitted.
        String key = uploadUrl.getPath();
        file.setRemoteKey(key);
        return key;
    }

    private SingleSource uploadToUrl(final ProgressListener listener,
                                               MediaFile file,
                                               UploadUrlBean uploadUrl) throws Exception {
        Single<ResponseBody> upload;
        if(null == listener) {
            upload = FileTransfer.uploadFromPath(uploadUrl.getUrl(), file.getMimeType(), file.getPath(), null);
        }else{
            // Per-file flag, set by doFinally when the upload succeeds, fails or is disposed, so
            // progress posted after that is dropped.
            final AtomicBoolean cancelled = new AtomicBoolean(false);
            upload = FileTransfer.uploadFromPath(uploadUrl.getUrl(), file.getMimeType(), file.getPath(),
                    (count, total) -> postDispatchProgress(cancelled, listener, count, total))
                    .doFinally(() -> abort(cancelled));
        }
        // finishUpload, and with it setRemoteKey, runs on the main thread.
        return upload.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(body -> finishUpload(uploadUrl, file, body));
    }

    public static List toStringList(Object[] res) throws Exception {
        // zip passes results in the order of its sources, so the list follows the order of medias.
        List list = new ArrayList(res.length);
        for (Object r : res) {
            list.add((String) r);
        }
        return list;
    }

    @Override
    public <T extends MediaFile> Single<List<String>> uploadFiles(List<T> medias, final ProgressListener listener) {
        if(medias.isEmpty())
        {
            // An empty list fails at once with code 1 and a localized message, without any upload.
            return Single.error(new CodedException(1, com.blankj.utilcode.util.Utils.getApp().getString(StringRes.upload_file_empty)));
        }
        if(null == listener)
        {
            List uploads = new ArrayList<>(medias.size());
            for(T file: medias){
                uploads.add(uploadFile(file, null));
            }

            // All uploads are subscribed together, and zip fails as soon as any one of them fails.
            return Single.zip(uploads,
                    res -> toStringList(res));
        }
        List<Long> sizes = new ArrayList<>(medias.size());
        long totalSize = 0;
        for(T file: medias){
            // Lengths are read before any upload starts, so totalSize stays fixed for the whole
            // batch.
            long size = com.blankj.utilcode.util.FileUtils.getLength(file.getPath());
            sizes.add(size);
            totalSize += size;

        }
        List<String> results = new ArrayList<>(medias.size());
        AtomicBoolean cancelled = new AtomicBoolean(false);
        long finalTotalSize = totalSize;
        // File 0 reports through postFileProgress without an offset, since no file precedes it.
        Single<String> chain = uploadFile(medias.get(0), (uploader, sent, total) -> postFileProgress(cancelled, listener, finalTotalSize, uploader, sent, total) );

        // Each further file starts after the previous one has finished
        for(int i = 1; i < medias.size(); ++i)
        {
            // With three files the chain is: upload 0, then step 1 adds key 0 and uploads file 1,
            // then step 2 adds key 1 and uploads file 2. If one upload fails, later steps never
            // start.
            chain = chain.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap(new UploadMapFunction(
                    this, results, i, sizes, medias, cancelled, listener, totalSize));
        }
        // doFinally sets the batch flag on success, error or dispose. With a single file, results
        // stays empty until appendResult adds its key.
        return chain.doFinally(() -> cancel(cancelled)).map(res -> appendResult(results,res));

    }

    @Override
    public Single<String> uploadFile(MediaFile file, final ProgressListener listener) {
        // Requests an upload URL from the file's name, MIME type and remote URL, then starts the
        // upload on the main thread once that URL arrives.
        return UploadUrlRequest.getUploadUrl(file.getName(),file.getMimeType(), file.getRemoteUrl())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(uploadUrl -> uploadToUrl(listener, file, uploadUrl));

    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is rethrown as-is even when it
        // is checked; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e), and the method never returns normally.
        throw (T) thrown;
    }
}
