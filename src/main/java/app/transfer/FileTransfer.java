/*
 * Network helpers that move files and fetch remote configuration, each returning an Rx Single
 * built from RequestBuilder. A download streams the response body into a uniquely named temporary
 * file next to the target and then renames it to the target name, so a failed write leaves the
 * target untouched. The config fetches replace the default response handling with a parser that
 * maps the raw body string as JSON onto the requested bean. Uploads send a whole file as the
 * request body, wrapped for progress reporting when a listener is given. The static counter,
 * shared by all downloads, keeps temp names distinct within the process.
 */
package app.transfer;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.services.config.beans.AndroidBean;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;

import config.ConfigProvider;

import app.error2.CodedException;
import app.http.ProgressRequestBody;
import app.http.ProgressResponseBody;
import app.http.RequestBuilder;
import app.http.ResponseHandler;

import utils.FileStreamWriter;
import app.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import json.JsonParser;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import text.StringFormatter;

import schedulers.SchedulerProvider;

import startup.StringRes;

import io.reactivex.Single;

import retrofit2.Response;

/**
 * 提供文件下载、上传及服务器配置获取的网络请求
 */
public final class FileTransfer {

    /**
     * 临时文件名序号
     */
    public static final AtomicInteger sAtomicCount = new AtomicInteger(1);

    /**
     * 下载任意文件到指定位置
     *
     * @param url      地址
     * @param filePath 指定路径
     */
    public static Single<Boolean> downloadTo(String url, String filePath, ProgressResponseBody.ProgressListener listener) {
        // subscribeOn requests the IO scheduler for the download. The body is then written by
        // saveResponse inside map, and any exception it throws becomes the Single's error.
        return RequestBuilder.create()
                .setUrl(url)
                .downloadWithProgress(listener)
                .subscribeOn(SchedulerProvider.io())
                .map(responseBody -> {
                    return saveResponse(filePath, responseBody);
                });
    }

    /**
     * 调用专属服务器配置（配置地址为本地储存地址）
     */
    public static Single<ServerConfigBean> fetchServerConfig(ConfigProvider configProvider) {
        // A missing provider or local config fails the returned Single instead of throwing, so
        // callers receive it through onError.
        if (configProvider == null) {
            Log.e("测试", "IConfigProvider is null");
            return Single.error(new IllegalStateException("IConfigProvider is null"));
        }
        if (configProvider.getLocalConfig() == null) {
            Log.e("测试", "getLocalConfig is null");
            return Single.error(new IllegalStateException("getLocalConfig is null"));
        }

        return RequestBuilder.create()
                .setUrl(configProvider.getLocalConfig().getServerConfigUrl())
                .setMethod(0)
                .setParser(new ResponseHandler<ServerConfigBean>(ServerConfigBean.class) {
                    @Override
                    public ServerConfigBean parse(Response<String> response, RequestBuilder request) {
                        return new JsonParser().fromJson(response.body(), ServerConfigBean.class);
                    }
                })
                .execute(ServerConfigBean.class);
    }

    /**
     * 调用专属服务器配置（配置地址由参数传入）
     */
    public static Single<AndroidBean> fetchAndroidConfig(String url, ConfigProvider configProvider) {
        // Works like fetchServerConfig, but takes the URL from the caller and maps the body onto
        // AndroidBean.
        return RequestBuilder.create()
                .setUrl(url)
                .setMethod(0)
                .setParser(new ResponseHandler<AndroidBean>(AndroidBean.class) {
                    @Override
                    public AndroidBean parse(Response<String> response, RequestBuilder request) {
                        return new JsonParser().fromJson(response.body(), AndroidBean.class);
                    }
                })
                .execute(AndroidBean.class);
    }

    /**
     * 将响应内容写入临时文件，再重命名为目标文件名
     */
    public static Boolean saveResponse(String filePath, ResponseBody responseBody) throws Exception {

        // 临时文件用于接收字节后更名替换
        String tmp = FileUtils.getFileNameWithoutExtension(filePath)
                + "-"
                + System.currentTimeMillis()
                + "-"
                + StringFormatter.format("%04d", (int) (Math.random() * 10000))
                + "-"
                + (sAtomicCount.getAndIncrement())
                + ".tmp";
        // For target dir/song.mp3 with random value 42 and counter 3, the temp file is
        // dir/song-<millis>-0042-3.tmp. The %04d pads the random part to four digits, and the file
        // sits in the target's directory.
        String tmpPath = PathUtils.join(FileUtils.getParentDir(filePath), tmp);
        File tmpFile = new File(tmpPath);
        // An existing temp file means the name collided, so the download is refused with code 1
        // rather than overwriting that file.
        if (tmpFile.exists()) {
            throw new CodedException(1, Utils.getApp().getString(StringRes.download_tmp_file_exists));
        }
        // On a failed write the partial temp file is removed and an error with code 1 is thrown,
        // before the target is touched.
        boolean success = FileStreamWriter.writeStream(tmpFile, responseBody.byteStream());
        if (!success) {
            FileUtils.delete(tmpFile);
            throw new CodedException(1, Utils.getApp().getString(StringRes.download_write_failed));
        } else {
            // Any existing target is deleted first so the rename can take its name. The path is
            // rebuilt from the temp file's parent, which is the target's directory.
            if (tmpFile.exists()) {
                String targetPath = tmpFile.getParent() + File.separator + FileUtils.getFileName(filePath);
                File targetFile = new File(targetPath);
                FileUtils.delete(targetFile);
            }
            // rename takes only a file name, so the file stays in the same directory. If the
            // rename fails, the temp file is deleted, and by then the previous target has already
            // been removed.
            boolean rename = FileUtils.rename(tmpFile, FileUtils.getFileName(filePath));
            if (!rename) {
                FileUtils.delete(tmpFile);
                throw new CodedException(1, Utils.getApp().getString(StringRes.download_rename_failed));
            }
        }

        // Reached only when both the write and the rename succeed, since every failure path
        // throws.
        return Boolean.TRUE;
    }

    /**
     * 上传文件到指定服务器
     *
     * @param url        地址
     * @param mediaType  上传类型
     * @param upLoadFile 上传文件
     * @param listener   监听器，可为空
     */
    public static Single<ResponseBody> uploadFile(String url, String mediaType, File upLoadFile, ProgressRequestBody.UploadProgressListener listener) {

        // The whole file becomes the request body with the given media type. OkHttp's
        // MediaType.parse yields null for a string it cannot parse.
        RequestBody requestBody = RequestBody.create(
                upLoadFile,
                MediaType.parse(mediaType)
        );

        RequestBody progressRequestBody = requestBody;
        // Only a non-null listener adds the progress-reporting wrapper; otherwise the plain body
        // is sent.
        if (listener != null) {
            progressRequestBody = new ProgressRequestBody(requestBody, listener);
        }

        // Sends the body through RequestBuilder's download(RequestBody) call and emits the
        // server's raw response body.
        return RequestBuilder.create().setUrl(url).download(progressRequestBody);
    }

    /**
     * 上传文件到指定服务器
     *
     * @param url       上传地址
     * @param mediaType 上传类型
     * @param filePath  上传文件路径
     * @param listener  监听器
     */
    public static Single<ResponseBody> uploadFromPath(String url, String mediaType, String filePath, ProgressRequestBody.UploadProgressListener listener) {
        // Builds a File from the path without checking that it exists, then delegates to
        // uploadFile.
        return uploadFile(url, mediaType, new File(filePath), listener);
    }

}
