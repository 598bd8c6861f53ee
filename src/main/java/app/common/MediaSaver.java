/*
 * Downloads a remote image or video into the cache directory, then asks for storage permission and
 * copies the file into a DCIM subfolder named by the app config. Data flows from saveImage or
 * saveVideo through RequestUtils.startTransfer, then the permission request, then copy*ToFile and
 * insert*. Below Android 10 the copy writes a file directly; from Android 10 on it inserts a
 * MediaStore row and streams into it. A null result at the end becomes a CodedException with code
 * 1.
 */
package app.common;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import permission.MessageService;
import permission.PermissionRequest;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import startup.StringRes;

import app.error2.CodedException;

import app.inject.ServiceLocator;

import config.ConfigProvider;

import app.http.ProgressResponseBody;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class MediaSaver {
    public static final AtomicInteger requestCounter = new AtomicInteger(1);

    public static Single<File> saveImage(String url, ProgressResponseBody.ProgressListener listener) {
        // The extension comes from the URL; "a.png" yields "png", and no extension falls back to
        // "jpg".
        String extension = com.blankj.utilcode.util.FileUtils.getFileExtension(url);
        if (extension.length() == 0) {
            extension = "jpg";
        }
        // The cache file name is the current time in milliseconds plus the extension.
        String downloadPath = PathUtils.join(PathUtils.getCachePathExternalFirst(), System.currentTimeMillis() + "." + extension);
        // The transfer's Boolean is passed along but not inspected; the permission and copy steps
        // run only when the transfer Single succeeds.
        return RequestUtils.startTransfer(url, downloadPath, listener)
                .flatMap(aBoolean -> finishImageSave(downloadPath, aBoolean));
    }

    public static Single<File> saveVideo(String url, ProgressResponseBody.ProgressListener listener) {
        String extension = com.blankj.utilcode.util.FileUtils.getFileExtension(url);
        if (extension.length() == 0) {
            extension = "mp4";
        }
        String downloadPath = PathUtils.join(PathUtils.getCachePathExternalFirst(), System.currentTimeMillis() + "." + extension);
        return RequestUtils.startTransfer(url, downloadPath, listener)
                .flatMap(aBoolean -> finishVideoSave(downloadPath, aBoolean));
    }

    public static SingleSource finishImageSave(String downloadPath, Boolean aBoolean) throws Exception {
        return MediaSaver.checkImagePermissionThenSave(downloadPath);
    }

    public static SingleSource finishVideoSave(String downloadPath, Boolean aBoolean) throws Exception {
        return MediaSaver.checkVideoPermissionThenSave(downloadPath);
    }

    public static File copyImageToFile(String localPath, Boolean aBoolean) throws Exception {
        InputStream inputStream;
        String extension = com.blankj.utilcode.util.FileUtils.getFileExtension(localPath);
        if (extension.length() == 0) {
            extension = "jpg";
        }

        if (localPath.startsWith("content://")) {
            inputStream = com.blankj.utilcode.util.Utils.getApp().getContentResolver().openInputStream(Uri.parse(localPath));
        } else {
            inputStream = new FileInputStream(localPath);
        }
        // 保存到媒体库
        File file = MediaSaver.insertImage(inputStream, System.currentTimeMillis() + "." + extension);
        // insertImage returns null on any write failure, and that null becomes the localized "save
        // failed" error.
        if (file == null) {
            throw new CodedException(1, com.blankj.utilcode.util.Utils.getApp().getString(StringRes.common_save_to_local_failed));
        }
        return file;
    }

    public static File copyVideoToFile(String localPath, Boolean aBoolean) throws Exception {
        InputStream inputStream;
        String extension = com.blankj.utilcode.util.FileUtils.getFileExtension(localPath);
        if (extension.length() == 0) {
            extension = "mp4";
        }

        if (localPath.startsWith("content://")) {
            inputStream = com.blankj.utilcode.util.Utils.getApp().getContentResolver().openInputStream(Uri.parse(localPath));
        } else {
            inputStream = new FileInputStream(localPath);
        }
        // 保存到媒体库
        File file = MediaSaver.insertVideo(inputStream, System.currentTimeMillis() + "." + extension);
        // The same code 1 and message as the image path.
        if (file == null) {
            throw new CodedException(1, com.blankj.utilcode.util.Utils.getApp().getString(StringRes.common_save_to_local_failed));
        }
        return file;
    }

    public static Single<Boolean> requestStoragePermission() {
        return ServiceLocator.get(MessageService.class).requestPermission(
                new PermissionRequest("STORAGE",true)
        );
    }
    /**
     * 插入图片到媒体库
     * @param sourceStream  源文件
     * @param fileName      目标文件名


     * @return 文件
     */
    public static File insertImage(InputStream sourceStream, String fileName) {
        // Below q
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Android 10 there is no RELATIVE_PATH column, so the file is written into the
            // public DCIM directory instead.
            return saveToPublicDirectory(sourceStream, fileName);
        }
        // Q and above
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
        final Uri contentUri;
        // Uses the external media collection when external storage is mounted, otherwise the
        // internal one.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        // Produces a gallery path such as DCIM/<folderName>.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, PathUtils.join(Environment.DIRECTORY_DCIM, ServiceLocator.get(ConfigProvider.class).getFolderName()));

        return writeToMediaStore(values, contentUri, sourceStream);
    }
    

    public static Single<File> checkImagePermissionThenSave(String tempPath) {
        Single<Boolean> permissionGranted = MediaSaver.requestStoragePermission()
                .observeOn(io.reactivex.schedulers.Schedulers.io());
        return permissionGranted.map(granted -> MediaSaver.copyImageToFile(tempPath, granted));
    }

    public static File saveToPublicDirectory(InputStream sourceStream, String fileName) {
        File baseDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Target is DCIM/<folderName>/<fileName>.
        File destFile = new File(baseDirectory, PathUtils.join(ServiceLocator.get(ConfigProvider.class).getFolderName(), fileName));
        if (FileIOUtils.writeFileFromIS(destFile, sourceStream)){
            // The media scanner is notified so the gallery lists the new file; a failed write
            // returns null without notifying it.
            com.blankj.utilcode.util.FileUtils.notifySystemToScan(destFile);
            return destFile;
        }
        return null;
    }

    public static File writeToMediaStore(ContentValues values, Uri contentUri, InputStream sourceStream) {
        Uri uri = com.blankj.utilcode.util.Utils.getApp().getContentResolver().insert(contentUri, values);
        // If the MediaStore insert fails, the source stream is still closed before returning null.
        if (uri == null) {
            try {
                sourceStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        OutputStream output = null;
        File resultFile = null;
        try {
            output = com.blankj.utilcode.util.Utils.getApp().getContentResolver().openOutputStream(uri);
            // Short-circuits: a null output stream gives false without attempting the copy.
            boolean success = output != null && StreamCopier.copy(output, sourceStream);

            if (success) {
                resultFile = UriUtils.uri2File(uri);
                return resultFile;
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                sourceStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static File insertVideo(InputStream sourceStream, String displayName) {
        // 低于Q
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return saveToPublicDirectory(sourceStream, displayName);
        }
        // 大于或等于Q
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/*");
        final Uri contentUri;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        }
        values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, PathUtils.join(Environment.DIRECTORY_DCIM, ServiceLocator.get(ConfigProvider.class).getFolderName()));

        return writeToMediaStore(values, contentUri, sourceStream);
    }

    /**
     * Mirrors checkImagePermissionThenSave but ends in copyVideoToFile.
     */
    public static Single<File> checkVideoPermissionThenSave(String tempPath) {
        Single<Boolean> permissionGranted = MediaSaver.requestStoragePermission()
                .observeOn(io.reactivex.schedulers.Schedulers.io());
        return permissionGranted.map(granted -> MediaSaver.copyVideoToFile(tempPath, granted));
    }
}
