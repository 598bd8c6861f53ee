/*
 * Reads image header data and decodes bitmaps from three kinds of source: a byte buffer, a file
 * descriptor or an input stream. Each implementation rewinds its source before every read. This
 * lets getImageType, getOrientation and decode be called in any order on the same data. Header
 * probing goes through Glide's ImageHeaderParserUtils, using the supplied parser list and array
 * pool.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.util.Preconditions;

public interface CallManager {

    /**
     * Every read rewinds the buffer to position 0, so earlier header probing does not shift where
     * decoding starts.
     */
    final class ByteBufferImageReader implements CallManager {
        public final ByteBuffer buffer;
        public final List<ImageHeaderParser> parsers;
        public final ArrayPool pool;

        public ByteBufferImageReader(ByteBuffer byteBuffer, List<ImageHeaderParser> list, ArrayPool arrayPool) {
            this.buffer = byteBuffer;
            this.parsers = list;
            this.pool = arrayPool;
        }

        /**
         * Each call wraps the rewound buffer in a new stream.
         */
        public final InputStream getInputStream() {
            return ByteBufferUtil.toStream(ByteBufferUtil.rewind(this.buffer));
        }

        @Override
        public void close() {
        }

        @Override
        public int getOrientation() throws IOException {
            return ImageHeaderParserUtils.getOrientation(this.parsers, ByteBufferUtil.rewind(this.buffer), this.pool);
        }

        @Override
        public Bitmap decode(BitmapFactory.Options options) {
            return BitmapFactory.decodeStream(getInputStream(), null, options);
        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            // Type detection here does not take the array pool; orientation detection does.
            return ImageHeaderParserUtils.getType(this.parsers, ByteBufferUtil.rewind(this.buffer));
        }
    }

    /**
     * The rewinder seeks the descriptor back to the start before each read.
     */
    final class ParcelImageReader implements CallManager {
        public final ArrayPool pool;
        public final List<ImageHeaderParser> parsers;
        public final ParcelFileDescriptorRewinder rewinder;

        public ParcelImageReader(ParcelFileDescriptor parcelFileDescriptor, List<ImageHeaderParser> list, ArrayPool arrayPool) {
            this.pool = Preconditions.checkNotNull(arrayPool);
            this.parsers = Preconditions.checkNotNull(list);
            this.rewinder = new ParcelFileDescriptorRewinder(parcelFileDescriptor);
        }

        @Override
        public void close() {
        }

        @Override
        public int getOrientation() throws IOException {
            return ImageHeaderParserUtils.getOrientation(this.parsers, this.rewinder, this.pool);
        }

        @Override
        public Bitmap decode(BitmapFactory.Options options) throws IOException {
            // Decodes straight from the rewound file descriptor, not through a stream.
            return BitmapFactory.decodeFileDescriptor(this.rewinder.rewindAndGet().getFileDescriptor(), null, options);
        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            return ImageHeaderParserUtils.getType(this.parsers, this.rewinder, this.pool);
        }
    }

    final class StreamImageReader implements CallManager {
        public final ArrayPool pool;
        public final List<ImageHeaderParser> parsers;
        /**
         * The rewinder buffers the stream with the pooled arrays so it can be reset for each read.
         */
        public final InputStreamRewinder reader;

        public StreamImageReader(InputStream inputStream, List<ImageHeaderParser> list, ArrayPool arrayPool) {
            this.pool = Preconditions.checkNotNull(arrayPool);
            this.parsers = Preconditions.checkNotNull(list);
            this.reader = new InputStreamRewinder(inputStream, arrayPool);
        }

        @Override
        public void close() {
            // This does not close the wrapped stream; it only fixes the buffered stream's mark
            // limits.
            this.reader.fixMarkLimits();
        }

        @Override
        public int getOrientation() throws IOException {
            return ImageHeaderParserUtils.getOrientation(this.parsers, this.reader.rewindAndGet(), this.pool);
        }

        @Override
        public Bitmap decode(BitmapFactory.Options options) throws IOException {
            return BitmapFactory.decodeStream(this.reader.rewindAndGet(), null, options);
        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            return ImageHeaderParserUtils.getType(this.parsers, this.reader.rewindAndGet(), this.pool);
        }
    }

    Bitmap decode(BitmapFactory.Options options) throws IOException;

    void close();

    ImageHeaderParser.ImageType getImageType() throws IOException;

    int getOrientation() throws IOException;
}
