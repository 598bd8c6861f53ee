package app.http;

import eq.d0_2;
import eq.y_2;

import java.io.IOException;

import rq.b_2;
import rq.c_2;
import rq.f_2;
import rq.l_2;
import rq.v_2;

/**
 * Wraps a request body and reports bytes written, at most once per 150 ms plus a final callback.
 */
public class ProgressRequestBody extends d0_2 {
    public d0_2 delegate;
    public UploadProgressListener listener;
    public long lastNotifyTime;
    public CountingSink countingSink;

    public ProgressRequestBody(d0_2 delegate, ProgressRequestBody.UploadProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 when the delegate's length throws, meaning the length is unknown.
        return -1;
    }

    @Override
    public y_2 contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(c_2 sink) {
        // A new counting sink on each write, so a repeated write restarts the count at zero.
        countingSink = new CountingSink(sink);
        c_2 bufferedSink = null;
        
        try {
            bufferedSink = l_2.a(countingSink);
            // 写入
            delegate.writeTo(bufferedSink);
            // 必须调用flush，否则最后一部分数据可能不会被写入
            bufferedSink.flush();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                bufferedSink.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public final class CountingSink extends f_2 {

        public long bytesWritten = 0;

        public CountingSink(v_2 delegate) {
            super(delegate);
        }

        @Override
        public void u(b_2 source, long byteCount) throws IOException {
            super.u(source, byteCount);
            // Counted only after the delegate write returns, so progress never runs ahead of the
            // bytes actually written.
            bytesWritten += byteCount;
            if (listener != null) {
                long currentTime = System.currentTimeMillis();
                boolean timeValidFlag = currentTime - lastNotifyTime >= 150;
                // The final callback fires when bytesWritten equals contentLength. If the length
                // is -1, only the 150 ms rule applies. contentLength is queried on every callback.
                if (timeValidFlag || bytesWritten == contentLength()) {
                    lastNotifyTime = currentTime;
                    listener.onProgress(bytesWritten, contentLength());
                }
            }
        }
    }


    public interface UploadProgressListener {

        /**
         * 每次被调用，说明量更新了
         *
         * @param bytesWrite  已传输的字节数
         * @param totalBytes 总字节数
         */
        void onProgress(long bytesWrite, long totalBytes);
    }
}
