package app.conversation2;

import android.text.TextUtils;

import com.evdarex.centralhub.services.config.beans.LocalConfigBean;

import app.http.RequestBuilder;

import app.inject.ServiceLocator;

import eq.d0_2;
import eq.y_2;
import eq.z_2;

import e5.Base64Utils;
import e5.FileStreamWriter;
import e5.HmacUtils;

import ia.f_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import af.ConfigProvider;

import startup.StringRes;

import yn.q_2;
import yn.s_2;

import com.blankj.utilcode.util.j_2;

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
        f_2 json = new f_2();
        RecognizeResponse resp = json.h(response, RecognizeResponse.class);
        RecognizeResponse.MusicInfo musicInfo = resp.getMusicInfo();
        // 解析结果不含可用的音乐信息，始终以 NullPointerException 结束
        throw null;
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
    private void onTaskSuccess(Boolean bool) throws Exception {
        notifySuccess();
    }

    /**
     * 开始识别
     */
    private void startRecognition(String audioData, String song, s_2<Boolean> singleEmitter) throws Exception {
        // An empty path fails only this subscriber and leaves the running task alone.
        if (TextUtils.isEmpty(audioData)) {
            singleEmitter.onError(new Error(j_2.a().getString(StringRes.M0)));
            return;
        }

        RecognizeTask task = this.currentTask;
        if (task != null) {
            // Same audio and title as the running task: this subscriber joins its listeners and no
            // second upload is made.
            if (Objects.equals(task.getAudioData(), audioData) && Objects.equals(this.currentTask.getTitle(), song)) {
                this.currentTask.getListeners().add(singleEmitter);
                return;
            }
            // A different request stops the running one. Its listeners all get an error, and
            // currentTask is cleared before the new task is set.
            this.currentTask.getDisposable().dispose();
            notifyError(new Error(j_2.a().getString(StringRes.M0)));
        }
        byte[] readBytes = FileStreamWriter.readBytes(audioData);
        if (readBytes == null) {
            singleEmitter.onError(new Error(j_2.a().getString(StringRes.M0)));
            return;
        }
        RecognizeTask musicIdentifyTask = new RecognizeTask();
        musicIdentifyTask.setAudioData(audioData);
        musicIdentifyTask.setTitle(song);
        List arrayList = new ArrayList();
        arrayList.add(singleEmitter);
        musicIdentifyTask.setListeners(arrayList);
        // currentTask is set before the upload starts, so a matching call made meanwhile joins it.
        this.currentTask = musicIdentifyTask;
        MusicRecognizer self = this;
        RecognizeTask.setDisposable(musicIdentifyTask, requestRecognition(readBytes,song).p(so.a_2.e()).g(() -> {
            clearTaskDisposable(musicIdentifyTask);
        }).b(bool -> {
            self.onTaskSuccess(bool);
        }, th -> {
            self.notifyError(th);
        }));
    }

    /**
     *  请求识别
     */
    public final q_2<Boolean> requestRecognition(byte[] bArr,String song) {
        // Timestamp in whole seconds. The same value goes into the string to sign and into the
        // timestamp field.
        String str = String.valueOf(System.currentTimeMillis() / 1000);
        ConfigProvider configProvider = ServiceLocator.get(ConfigProvider.class);
        LocalConfigBean.LocalACRCloudConfig acrCloud = configProvider.getLocalConfig().getAcrCloud();
        String host = acrCloud.getHost();
        String appKey = acrCloud.getAppKey();
        String appSecret = acrCloud.getAppSecret();
        String str2 = "http://" + host + "/v1/identify";
        // The string to sign joins the method, path, key, "audio", "1" and the timestamp with
        // newlines. It must match the data_type and signature_version fields below.
        String str3 = "POST\n/v1/identify\n" + appKey + "\naudio\n1\n" + str;
        // Signs str3 with the app secret.
        String computeSignature = computeSignature(str3.getBytes(), appSecret.getBytes());
        z_2.a_2 builder = new z_2.a_2();
        builder.b("sample", "sample", d0_2.create(bArr, y_2.g("audio/aac")));
        builder.a("access_key", appKey);
        // sample_bytes must equal the length of the uploaded sample.
        builder.a("sample_bytes", String.valueOf(bArr.length));
        builder.a("timestamp", str);
        builder.a("signature", computeSignature);
        builder.a("data_type", "audio");
        builder.a("signature_version", "1");
        builder.a("title", song);
        builder.f(z_2.k);
        z_2 build = builder.e();
        return RequestBuilder.create()
                .setUrl(str2)
                .upload(build)
                .o(app.conversation2.MusicRecognizer::parseRecognitionResult);
    }

    /**
     * 计算 HMAC 签名并进行 Base64 编码
     */
    public final String computeSignature(byte[] bArr, byte[] bArr2) {
        String str = "";
        byte[] hmacSha256 = HmacUtils.hmacSha256(bArr, bArr2);
        // If hmacSha256 returns null, the request is still sent with an empty signature.
        return hmacSha256 != null ? Base64Utils.encode(hmacSha256) : str;
    }

    /**
     * 通过音频数据进行音乐识别
     */
    public q_2<Boolean> recognize(String audioData, String song) {
        MusicRecognizer self = this;
        // Work starts on each subscription, and every subscriber brings its own emitter.
        return q_2.e(singleEmitter -> {
            self.startRecognition(audioData, song,singleEmitter);
        });
    }

    /**
     * 通知所有监听者错误
     */
    public final void notifyError(Throwable th) {
        RecognizeTask musicIdentifyTask = this.currentTask;
        // currentTask is cleared before listeners run, so a listener that starts a new recognition
        // never joins the finished task.
        this.currentTask = null;
        if (musicIdentifyTask != null) {
            Iterator<s_2<Boolean>> it = musicIdentifyTask.getListeners().iterator();
            while (it.hasNext()) {
                it.next().onError(th);
            }
        }
    }

    /**
     * 通知所有监听者成功
     */
    public final void notifySuccess() {
        RecognizeTask musicIdentifyTask = this.currentTask;
        this.currentTask = null;
        if (musicIdentifyTask != null) {
            Iterator<s_2<Boolean>> it = musicIdentifyTask.getListeners().iterator();
            while (it.hasNext()) {
                it.next().onSuccess(true);
            }
        }
    }

    /**
     * 识别任务封装类
     * 保存音频数据和标题，管理 Disposable 和监听器
     */
    public static class RecognizeTask {
        public String audioData;
        public co.b_2 disposable;
        public List<s_2<Boolean>> listeners;
        public String title;

        public static void setDisposable(RecognizeTask task, co.b_2 disposable) {
            task.disposable = disposable;
        }

        public co.b_2 getDisposable() {
            return this.disposable;
        }

        public List<s_2<Boolean>> getListeners() {
            return this.listeners;
        }

        public String getAudioData() {
            return this.audioData;
        }

        public String getTitle() {
            return this.title;
        }

        public void setListeners(List<s_2<Boolean>> list) {
            this.listeners = list;
        }

        public void setAudioData(String str) {
            this.audioData = str;
        }

        public void setTitle(String str) {
            this.title = str;
        }
    }

    /**
     * ACRCloud API 识别结果响应体
     */
    public static class RecognizeResponse {

        public static class MusicInfo {
        }

        public MusicInfo getMusicInfo() {
            return null;
        }
    }
}
