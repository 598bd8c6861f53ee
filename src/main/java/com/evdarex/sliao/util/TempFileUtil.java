/*
 * Helpers for temporary files: one copies a content Uri into the app cache as a timestamped .mp4
 * file, and the others delete sets of paths, either on the calling thread or on a new background
 * thread.
 */
package com.evdarex.sliao.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Set;

public class TempFileUtil {

    /**
     * 异步删除文件
     * @param tempFiles 文件路径集合
     */
    public static void deleteFilesAsync(Set<String> tempFiles) {
        // A null or empty set returns at once without starting a thread. The thread reads the set
        // later, so the caller should not change the set while the deletion runs.
        if (null == tempFiles || tempFiles.isEmpty()) {
            return;
        }

        new Thread(() -> deleteFiles(tempFiles)).start();
    }

    // 复制选定的文件至应用的缓存目录中
    public static String copyUriToCacheFile(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // The .mp4 suffix is fixed, whatever type of content the Uri points to.
        String relativePath = "temp_video_" + System.currentTimeMillis() + ".mp4";
        File tempFile = new File(context.getCacheDir(), relativePath);
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempFile);
            // openInputStream can return null. The read then throws, and the catch closes both
            // streams, deletes the partial file and returns null.
            inputStream = contentResolver.openInputStream(uri);

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }

            inputStream.close();
            fileOutputStream.close();
            return tempFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            CloseUtils.closeIOQuietly(inputStream, fileOutputStream);
            tempFile.delete();
        }
        return null;
    }

    public static void deleteFiles(Set tempFiles) {
        // Needs a non-null set. Missing files are skipped, and each failed or throwing delete is
        // logged without stopping the loop.
        if (!tempFiles.isEmpty()) {
            for (String tempFilePath : (Set<String>) tempFiles) {
                File tempFile = new File(tempFilePath);
                if (tempFile.exists()) {
                    try {
                        boolean deleted = tempFile.delete();
                        if (deleted) {
                            Log.d("FileCleanup", "Temporary file deleted successfully");
                        } else {
                            Log.w("FileCleanup", "Failed to delete temporary file");
                        }
                    } catch (Exception e) {
                        Log.e("FileCleanup", "Error deleting temporary file", e);
                    }
                }
            }
        }
    }
}
