/*
 * Checks whether an audio file, sent to a music identification service together with a song title,
 * comes back with a music match. Callers asking about the same file and title share one running
 * request. recognize wraps startRecognition in a Single. startRecognition either joins the current
 * task, or cancels and fails it and then starts a new one that uploads the file through
 * requestRecognition. The current task is guarded by the instance lock and holds the emitters to
 * answer. notifySuccess and notifyError clear the task and answer every emitter, and results from
 * a task that is no longer current are dropped.
 */
package app.conversation2;

import android.text.TextUtils;

import com.evdarex.centralhub.services.config.beans.LocalConfigBean;

import app.http.RequestBuilder;

import app.inject.ServiceLocator;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import com.blankj.utilcode.util.EncodeUtils;
import utils.FileStreamWriter;
import com.blankj.utilcode.util.EncryptUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import config.ConfigProvider;

import startup.StringRes;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.blankj.utilcode.util.Utils;

/**
 * 音乐识别器
 * 通过ACRCloud API识别音频中的音乐信息
 */
public class MusicRecognizer {

    public volatile static MusicRecognizer instance;

    public RecognizeTask currentTask;

    /**
     * 解析识别结果
     */
    public static Boolean parseRecognitionResult(String response) throws Exception {
        Gson json = new Gson();
        // A response without metadata, or with an empty music list, yields false. A body Gson
        // cannot parse throws, which fails the request's Single.
        RecognizeResponse resp = json.fromJson(response, RecognizeResponse.class);
        RecognizeResponse.MusicInfo musicInfo = resp.getMusicInfo();
        // Whether the answer carries the music looked for (the request names the song as its title).
        return musicInfo != null;
    }

    /**
     * 获取单例实例（双重检查锁定）
     */
    public static MusicRecognizer getInstance() {
        if (instance == null) {
            synchronized (MusicRecognizer.class) {
                if (instance == null) {
                    instance = new MusicRecognizer();
                }
            }
        }
        return instance;
    }

    /**
     * 清理任务 Disposable
     */
    public static void clearTaskDisposable(RecognizeTask musicIdentifyTask) throws Exception {
        RecognizeTask.setDisposable(musicIdentifyTask, null);
    }

    /**
     * 识别任务成功回调
     */
    private void onTaskSuccess(Boolean recognized) throws Exception {
        notifySuccess(recognized);
    }

    /**
     * 开始识别
     */
    private synchronized void startRecognition(String audioData, String song, SingleEmitter<Boolean> singleEmitter) throws Exception {
        // The path is later passed to FileStreamWriter.readBytes. An empty value fails only this
        // caller and leaves any running task alone.
        if (TextUtils.isEmpty(audioData)) {
            singleEmitter.onError(new Error(Utils.getApp().getString(StringRes.MUSIC_RECOGNIZE_ERROR)));
            return;
        }

        RecognizeTask task = this.currentTask;
        if (task != null) {
            // The same path and the same title join the running task, so one upload answers every
            // such caller.
            if (Objects.equals(task.getAudioData(), audioData) && Objects.equals(this.currentTask.getTitle(), song)) {
                this.currentTask.getListeners().add(singleEmitter);
                return;
            }
            // A different request replaces the current one: its upload is cancelled and all its
            // waiting callers fail before the new task starts. notifyError also sets currentTask
            // to null.
            this.currentTask.getDisposable().dispose();
            notifyError(new Error(Utils.getApp().getString(StringRes.MUSIC_RECOGNIZE_ERROR)));
        }
        byte[] readBytes = FileStreamWriter.readBytes(audioData);
        // There is no current task at this point, so an unreadable file fails only this caller.
        if (readBytes == null) {
            singleEmitter.onError(new Error(Utils.getApp().getString(StringRes.MUSIC_RECOGNIZE_ERROR)));
            return;
        }
        RecognizeTask musicIdentifyTask = new RecognizeTask();
        musicIdentifyTask.setAudioData(audioData);
        musicIdentifyTask.setTitle(song);
        List listeners = new ArrayList();
        listeners.add(singleEmitter);
        musicIdentifyTask.setListeners(listeners);
        // currentTask is set before subscribing, so the success and error handlers below can
        // compare against it.
        this.currentTask = musicIdentifyTask;
        RecognizeTask.setDisposable(musicIdentifyTask, requestRecognition(readBytes,song).observeOn(io.reactivex.schedulers.Schedulers.single()).doFinally(() -> {
            // This runs after success, error or disposal, so a finished task no longer holds its
            // disposable.
            clearTaskDisposable(musicIdentifyTask);
        }).subscribe(recognized -> {
            synchronized (this) {
                // Results only count while this task is still current. A task replaced in the
                // meantime has already had its callers failed, so its late result is ignored.
                if (currentTask == musicIdentifyTask) {
                    onTaskSuccess(recognized);
                }
            }
        }, error -> {
            synchronized (this) {
                if (currentTask == musicIdentifyTask) {
                    notifyError(error);
                }
            }
        }));
    }

    /**
     *  请求识别
     */
    public final Single<Boolean> requestRecognition(byte[] sample,String song) {
        // The timestamp is whole seconds; for example, 12345678 ms becomes "12345". The same
        // string goes into both the signed text and the timestamp field.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        ConfigProvider configProvider = ServiceLocator.get(ConfigProvider.class);
        LocalConfigBean.LocalACRCloudConfig acrCloud = configProvider.getLocalConfig().getAcrCloud();
        String host = acrCloud.getHost();
        String appKey = acrCloud.getAppKey();
        String appSecret = acrCloud.getAppSecret();
        String url = "http://" + host + "/v1/identify";
        // The lines are method, path, access key, data type, signature version and timestamp,
        // joined by newlines. The same values are repeated in the form fields below.
        String stringToSign = "POST\n/v1/identify\n" + appKey + "\naudio\n1\n" + timestamp;
        // Signs stringToSign with the app secret.
        String signature = computeSignature(stringToSign.getBytes(), appSecret.getBytes());
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The sample part is labelled audio/aac whatever the file holds, and sample_bytes carries
        // its length in bytes.
        builder.addFormDataPart("sample", "sample", RequestBody.create(sample, MediaType.get("audio/aac")));
        builder.addFormDataPart("access_key", appKey);
        builder.addFormDataPart("sample_bytes", String.valueOf(sample.length));
        builder.addFormDataPart("timestamp", timestamp);
        builder.addFormDataPart("signature", signature);
        builder.addFormDataPart("data_type", "audio");
        builder.addFormDataPart("signature_version", "1");
        builder.addFormDataPart("title", song);
        builder.setType(MultipartBody.FORM);
        MultipartBody body = builder.build();
        return RequestBuilder.create()
                .setUrl(url)
                .upload(body)
                .map(app.conversation2.MusicRecognizer::parseRecognitionResult);
    }

    /**
     * 计算 HMAC 签名并进行 Base64 编码
     */
    public final String computeSignature(byte[] data, byte[] key) {
        byte[] hmacSha256 = EncryptUtils.encryptHmacSHA256(data, key);
        // If the HMAC step returns null, the signature field is sent as the empty string.
        return hmacSha256 != null ? EncodeUtils.base64Encode2String(hmacSha256) : "";
    }

    /**
     * 通过音频数据进行音乐识别
     */
    public Single<Boolean> recognize(String audioData, String song) {
        // Single.create runs startRecognition again for each subscriber, so every subscription is
        // a separate caller of the shared-task logic.
        return Single.create(singleEmitter -> {
            startRecognition(audioData, song,singleEmitter);
        });
    }

    /**
     * 通知所有监听者错误
     */
    public final synchronized void notifyError(Throwable error) {
        RecognizeTask musicIdentifyTask = this.currentTask;
        this.currentTask = null;
        if (musicIdentifyTask != null) {
            // Emitters are answered in the order they joined the task.
            Iterator<SingleEmitter<Boolean>> it = musicIdentifyTask.getListeners().iterator();
            while (it.hasNext()) {
                it.next().onError(error);
            }
        }
    }

    /**
     * 通知所有监听者成功
     */
    public final synchronized void notifySuccess(Boolean result) {
        RecognizeTask musicIdentifyTask = this.currentTask;
        this.currentTask = null;
        if (musicIdentifyTask != null) {
            Iterator<SingleEmitter<Boolean>> it = musicIdentifyTask.getListeners().iterator();
            while (it.hasNext()) {
                it.next().onSuccess(result);
            }
        }
    }

    /**
     * 识别任务封装类
     * 保存音频数据和标题，管理 Disposable 和监听器
     */
    public static class RecognizeTask {
        public String audioData;
        public io.reactivex.disposables.Disposable disposable;
        public List<SingleEmitter<Boolean>> listeners;
        public String title;

        /**
         * Static so that the subscription and its doFinally can set or clear a task's disposable.
         */
        public static void setDisposable(RecognizeTask task, io.reactivex.disposables.Disposable disposable) {
            task.disposable = disposable;
        }

        public io.reactivex.disposables.Disposable getDisposable() {
            return this.disposable;
        }

        public List<SingleEmitter<Boolean>> getListeners() {
            return this.listeners;
        }

        public String getAudioData() {
            return this.audioData;
        }

        public String getTitle() {
            return this.title;
        }

        public void setListeners(List<SingleEmitter<Boolean>> list) {
            this.listeners = list;
        }

        public void setAudioData(String audioData) {
            this.audioData = audioData;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * ACRCloud API 识别结果响应体
     */
    public static class RecognizeResponse {
        public Metadata metadata;

        public static class Metadata {
            public List<MusicInfo> music;
        }

        public static class MusicInfo {
        }

        /**
         * The first music the answer carries, or null when it carries none (no result).
         */
        public MusicInfo getMusicInfo() {
            if (metadata == null || metadata.music == null || metadata.music.isEmpty()) {
                return null;
            }
            return metadata.music.get(0);
        }
    }
}
