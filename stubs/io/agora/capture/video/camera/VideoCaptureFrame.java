// Stand-in for Agora capture's VideoCaptureFrame: one captured frame (the stand-in captures none).
package io.agora.capture.video.camera;

public class VideoCaptureFrame {
    public VideoCaptureFormat format;
    public int textureId;
    public float[] textureTransform = new float[16];
    public byte[] image;
    public int rotation;
    public long timestamp;
    public boolean mirrored;

    public VideoCaptureFrame(VideoCaptureFormat format, int textureId, byte[] image, int rotation, long timestamp) {
        this.format = format;
        this.textureId = textureId;
        this.image = image;
        this.rotation = rotation;
        this.timestamp = timestamp;
    }
}
