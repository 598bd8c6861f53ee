/*
 * Holds one process-wide set of Retrofit services that share a base URL and a server clock offset.
 * getApi and getPlainApi build their service lazily under the instance lock and keep it until
 * setBaseUrl changes the URL, which drops both so the next call rebuilds them. The authed service
 * adds a channel-code header and a String converter, and the plain one has neither. A progress
 * service is built fresh for each request around its listener. All clients use 30 second connect,
 * read and write timeouts.
 */
package app.http;

import android.text.TextUtils;

import config.ConfigProvider;
import app.inject.ServiceLocator;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import okhttp3.OkHttpClient;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import retrofit2.Retrofit;

/**
 * API客户端管理类
 */
public class HttpClientManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public volatile static HttpClientManager instance;

    public ApiService plainApi;

    // 带渠道请求头
    public ApiService authedApi;

    public String baseUrl;

    /**
     * Milliseconds that getServerTime adds to the local clock; volatile so a value set on one
     * thread is seen on the others.
     */
    public volatile long timeOffset;

    /**
     * 获取单例
     */
    public static HttpClientManager getInstance() {
        if (null == instance) {
            synchronized (HttpClientManager.class) {
                // Checked again inside the lock, since another thread may have created the
                // instance while this one waited.
                if (null == instance) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    public synchronized ApiService getPlainApi() {
        if (plainApi == null)
            initPlainApi();
        return plainApi;
    }

    public synchronized ApiService getApi() {
        if (authedApi == null)
            initApi();
        return authedApi;
    }

    /**
     * An unchanged URL keeps the cached services; a new one clears them, so clients built for the
     * old URL are not reused.
     */
    public synchronized void setBaseUrl(String baseUrl) {
        if (Objects.equals(this.baseUrl, baseUrl))
            return ;
        this.baseUrl = baseUrl;
        authedApi = null;
        plainApi = null;
    }

    public void setTimeOffset(long offset) {
        this.timeOffset = offset;
    }

    /**
     * For example, a local time of 1,000,000 ms with an offset of -2,000 gives 998,000.
     */
    public long getServerTime() {
        return System.currentTimeMillis() + this.timeOffset;
    }

    /**
     * Not cached: each call builds a new client whose interceptor reports to this listener, so
     * concurrent downloads each keep their own listener.
     */
    public final ApiService createProgressApi(ProgressResponseBody.ProgressListener listener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new ProgressInterceptor(listener))
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .hostnameVerifier(HttpClientManager::verifyDefault);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                ;
        if (!TextUtils.isEmpty(baseUrl)) {
            retrofitBuilder.baseUrl(baseUrl);
        } else {
            // 因为retrofit无法做到不指定baseUrl来传输完整的URL，只能先用一个固定的保底（不能为空）
            retrofitBuilder.baseUrl("https://www.baidu.com");
        }

        return retrofitBuilder.build().create(ApiService.class);
    }

    public synchronized ApiService getApi(ProgressResponseBody.ProgressListener listener) {
        return createProgressApi(listener);
    }

    /**
     * The channel code is read once, when the client is built, so a later change reaches requests
     * only after setBaseUrl clears this service.
     */
    public final void initApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(ServiceLocator.get(ConfigProvider.class).getConfig().getChannelCode()))
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .hostnameVerifier(HttpClientManager::verifyAuthenticated)
                ;

        // The scalars converter lets Retrofit produce the Response<String> results that
        // RequestBuilder's parsers read.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // Retrofit's build requires a base URL, so baseUrl must be non-empty before this runs.
        if (!TextUtils.isEmpty(baseUrl)) {
            retrofitBuilder.baseUrl(baseUrl);
        }
        authedApi = retrofitBuilder.build().create(ApiService.class);
    }

    /**
     * Same timeouts as initApi, without the header interceptor and without the extra
     * addConverterFactory(...) factory.
     */
    public final void initPlainApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .hostnameVerifier(HttpClientManager::verifyPlain)
                ;

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        if (!TextUtils.isEmpty(baseUrl)) {
            retrofitBuilder.baseUrl(baseUrl);
        }
        plainApi = retrofitBuilder.build().create(ApiService.class);
    }

    /**
     * Each of the three verifiers defers to the platform's default hostname verifier, which checks
     * the host name against the server certificate.
     */
    public static boolean verifyDefault(String hostname, SSLSession sslSession) {
        //认证服务器 根据证书判定
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }

    public static boolean verifyAuthenticated(String hostname, SSLSession sslSession) {
        //认证服务器 根据证书判定
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }

    public static boolean verifyPlain(String hostname, SSLSession sslSession) {
        //认证服务器 根据证书判定
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
