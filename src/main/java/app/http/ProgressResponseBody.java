/*
 * Wraps a response body so that reading it reports the running byte total to a listener. Reports
 * are throttled to about one per 150 ms, plus one when the total equals the content length.
 */
package app.http;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressResponseBody extends ResponseBody {

	public final ResponseBody body;
	public final ProgressListener listener;
	public long lastNotifyTime;

	public BufferedSource bufferedSource;

	public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
		this.body = responseBody;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() {
		return body.contentLength();
	}

	@Override
	public BufferedSource source() {
		if (bufferedSource == null) {
			// Built once and cached, so repeated source() calls share one counting stream instead
			// of each starting a fresh count.
			bufferedSource = Okio.buffer(source(body.source()));
		}
		return bufferedSource;
	}

	public final okio.Source source(okio.Source source) {
		return new ForwardingSource(source) {
			private long totalBytesRead = 0L;

			@Override
			public long read(Buffer sink, long byteCount) throws IOException {
				long readSize = super.read(sink, byteCount);
				// End of stream returns -1, which adds nothing to the total.
				totalBytesRead += (readSize != -1 ? readSize : 0);
				if (listener != null) {
					long currentTime = System.currentTimeMillis();
					boolean timeValidFlag = currentTime - lastNotifyTime >= 150;
					// With an unknown length of -1 the totals never match, so reports come only
					// from the time check.
					if (timeValidFlag || totalBytesRead == contentLength()) {
						lastNotifyTime = currentTime;
						listener.onProgress(totalBytesRead, contentLength());
					}
				}
				return readSize;
			}
		};
	}

	/**
	 * 进度监听回调
	 */
	public interface ProgressListener {

		/**
		 * 每次被调用，说明量更新了
		 * @param bytesRead 已传输的字节数
		 * @param contentLength 总字节数
		 */
		void onProgress(long bytesRead, long contentLength);
	}
}
