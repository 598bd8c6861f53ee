/*
 * Wraps each response body in a ProgressResponseBody, so the listener hears about bytes as the
 * caller reads the body after the headers have arrived. The request itself passes through
 * unchanged.
 */
package app.http;

import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class ProgressInterceptor implements Interceptor {

    public final ProgressResponseBody.ProgressListener listener;

    public ProgressInterceptor(ProgressResponseBody.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), listener))
                .build();
    }
}
