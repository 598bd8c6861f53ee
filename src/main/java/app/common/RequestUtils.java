/*
 * Starts a FileTransfer download and, when a progress listener is given, relays progress through
 * DeviceUtils.post.
 */
package app.common;

import utils.DeviceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import app.http.ProgressResponseBody;

import app.transfer.FileTransfer;

import io.reactivex.Single;

public class RequestUtils {
    public static Single<Boolean> startTransfer(String url,
                                             String fileName,
                                             final ProgressResponseBody.ProgressListener progressListener) {
        if (progressListener == null) {
            // With no listener the transfer gets null and no progress is relayed.
            return FileTransfer.downloadTo(url, fileName, null);
        }
        //取消后不再回调进度
        AtomicBoolean isCancel = new AtomicBoolean(false);
        // doFinally sets the flag on success, error or disposal, so progress posts still queued
        // afterwards are dropped and the listener never hears from a finished download.
        return FileTransfer.downloadTo(url, fileName, (progress, max) -> postProgress(isCancel, progressListener, progress, max))
                .doFinally(() -> isCancel.set(true));
    }
    public static void postProgress(AtomicBoolean isCancel,
                                    ProgressResponseBody.ProgressListener progressListener,
                                    long progress, long max) {
        DeviceUtils.post(() -> {
            if (isCancel.get()) {
                return;
            }
            progressListener.onProgress(progress, max);
        });
    }

}
