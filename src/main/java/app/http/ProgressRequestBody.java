/*
 * Wraps a request body and counts the bytes it writes, reporting them to an upload listener about
 * every 150 ms at most, plus once when the count reaches the full length. writeTo routes the
 * delegate's output through a CountingSink. CountingSink is an inner class that shares the
 * listener and the last-notify time with the outer body.
 */
package app.http;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    public RequestBody delegate;
    public UploadProgressListener listener;
    /**
     * Starts at 0, so the first write always passes the 150 ms check and notifies.
     */
    public long lastNotifyTime;
    public CountingSink countingSink;

    public ProgressRequestBody(RequestBody delegate, ProgressRequestBody.UploadProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    /**
     * Returns -1 when the delegate cannot tell its size; OkHttp reads -1 as an unknown length.
     */
    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new sink is made on each call, so a repeated write counts again from zero.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = null;
        
        try {
            bufferedSink = Okio.buffer(countingSink);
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
            throw e;
        }
    }

    public final class CountingSink extends ForwardingSink {

        public long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            if (listener != null) {
                long currentTime = System.currentTimeMillis();
                // For example, after a notify at 1,000 ms, writes at 1,100 and 1,200 ms notify
                // only at 1,200.
                boolean timeValidFlag = currentTime - lastNotifyTime >= 150;
                // The length check gives a final report for the last bytes, even inside the 150 ms
                // window.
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
