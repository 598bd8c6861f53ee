// Stand-in for Agora's VideoFrame: a video buffer with its rotation and time.
package io.agora.base;

public class VideoFrame {
    public final Buffer buffer;
    public final int rotation;
    public final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    /** Frame pixels. */
    public interface Buffer {
        int getWidth();

        int getHeight();
    }

    /** Pixels in a GL texture. */
    public interface TextureBuffer extends Buffer {
        enum Type {
            OES, RGB
        }

        Type getType();

        int getTextureId();
    }
}
