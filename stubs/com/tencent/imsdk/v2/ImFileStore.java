// Part of the stand-in for the Tencent IM SDK: keeps the bytes of the files that image, sound,
// video and file messages carry. The relay carries the file content inline (Base64), so a
// receiver's download writes those bytes to the asked path; nothing is fetched from outside.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

final class ImFileStore {

    private ImFileStore() {
    }

    /** Reads a local file as Base64, or returns "" when the path is empty or unreadable. */
    static String encode(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    static long size(String path) {
        return path == null ? 0 : new File(path).length();
    }

    static String newUuid() {
        return UUID.randomUUID().toString();
    }

    /** Writes received content under the cache directory and returns that path ("" if there is none). */
    static String materialize(String uuid, String base64) {
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        File dir = new File(V2TIMManager.getInstance().cacheDirectory(), "im_files");
        File file = new File(dir, uuid);
        if (!file.exists() && !write(base64, file)) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /** Copies a file to the asked path and answers the callback on the main thread. */
    static void download(String sourcePath, String targetPath, V2TIMDownloadCallback callback) {
        new Thread(() -> {
            String error = null;
            long total = 0;
            try {
                File source = new File(sourcePath == null ? "" : sourcePath);
                if (!source.isFile()) {
                    error = "file not found";
                } else {
                    total = source.length();
                    File target = new File(targetPath);
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    if (!source.getCanonicalPath().equals(target.getCanonicalPath())) {
                        Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException e) {
                error = e.getMessage();
            }
            final String finalError = error;
            final long finalTotal = total;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback == null) {
                    return;
                }
                if (finalError != null) {
                    callback.onError(6016, finalError);
                } else {
                    callback.onProgress(new V2TIMElem.V2ProgressInfo(finalTotal, finalTotal));
                    callback.onSuccess();
                }
            });
        }, "im-download").start();
    }

    private static boolean write(String base64, File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.NO_WRAP));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
