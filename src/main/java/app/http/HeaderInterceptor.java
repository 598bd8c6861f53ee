/*
 * Adds client headers, the current token and app-wide settings to every outgoing OkHttp request,
 * then proceeds down the chain. On the way back it reads the server's "timestamp" header,
 * estimates the server clock at arrival and stores the difference from the local clock in
 * HttpClientManager. Channel and version are fixed at construction; token, settings and server
 * time are read again on each request.
 */
package app.http;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.Interceptor;

import com.blankj.utilcode.util.AppUtils;

import java.io.IOException;
import java.util.Map;

import app.store.SelfInfoManager;

import startup.AppInitializer;

public class HeaderInterceptor implements Interceptor {

    public final String channelCode;
    public final String versionCode;

    public HeaderInterceptor(String channelCode) {
        this.channelCode = channelCode;
        // The version code is read once here, so the header keeps this value for the interceptor's
        // whole life.
        this.versionCode = String.valueOf(AppUtils.getAppVersionCode());
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Headers.Builder headersBuilder = request
                .headers()
                .newBuilder()
                .set("terminal", "Android")
                .set("timeStamp", String.valueOf(HttpClientManager.getInstance().getServerTime()))
                .set("channelCode", channelCode)
                .set("versionCode", versionCode);
        String token = SelfInfoManager.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            headersBuilder.set("authorization", token);
        }
        // Settings are applied last with set(), so a settings key equal to an earlier header name
        // replaces that header's value.
        for (Map.Entry<String, String> e : AppInitializer.getInstance().getSettings().entrySet()) {
            headersBuilder.set(e.getKey(), e.getValue());
        }
        Headers headers = headersBuilder.build();
        request = request.newBuilder().headers(headers).build();

        //添加time diff
        long requestTime = System.currentTimeMillis();
        Response response = chain.proceed(request);
        String responseTimestamp = response.header("timestamp");
        if (responseTimestamp != null) {
            // A non-numeric header leaves timestamp at 0, and values of 0 or less are skipped, so
            // the stored offset stays unchanged.
            long timestamp = 0;
            try {
                timestamp = Long.parseLong(responseTimestamp);
            } catch (NumberFormatException ignored) {
            }
            if (timestamp > 0) {
                long responseTime = System.currentTimeMillis();
                // This treats the server stamp as taken halfway through the round trip: a request
                // at 1000, a reply at 1200 and a header of 5000 give serverTime 5100 and an offset
                // of 3900 ms.
                long serverTime = timestamp + (responseTime - requestTime) / 2;
                HttpClientManager.getInstance().setTimeOffset(serverTime - responseTime);
            }
        }
        return response;
    }
}
