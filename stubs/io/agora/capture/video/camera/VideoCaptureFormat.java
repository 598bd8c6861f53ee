// Stand-in for Agora capture's VideoCaptureFormat: the size and rate of captured frames.
package io.agora.capture.video.camera;

public class VideoCaptureFormat {
    public int width;
    public int height;
    public int frameRate;
    /** The GL texture target of the frames (for example GL_TEXTURE_2D, 3553). */
    public int texFormat;

    public VideoCaptureFormat(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTexFormat() {
        return texFormat;
    }

    public void setTexFormat(int texFormat) {
        this.texFormat = texFormat;
    }
}
