package app.http;

import eq.e0_2;
import eq.x_2;

import java.io.IOException;

/**
 * Wraps each response body so that reading it reports progress to the listener.
 */
public class ProgressInterceptor implements x_2 {

    public final ProgressResponseBody.ProgressListener listener;

    public ProgressInterceptor(ProgressResponseBody.ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public e0_2 intercept(x_2.a_2 chain) throws IOException {
        // The request proceeds unchanged, then the response is rebuilt around a
        // ProgressResponseBody.
        e0_2 originalResponse = chain.a(chain.n());
        return originalResponse.Q()
                .b(new ProgressResponseBody(originalResponse.a(), listener))
                .c();
    }
}
