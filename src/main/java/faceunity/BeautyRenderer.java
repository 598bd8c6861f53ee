package faceunity;

import facedetect.FaceDetectListener;
import processor.FaceDetectType;

/**
 * Renders the beauty effects set in the shared MessageBuilder onto camera frames, on the GL
 * thread. This build bundles no FaceUnity effect library, so a frame's texture is passed on
 * unchanged and nothing is detected; the frame rate is still reported once a second.
 */
public class BeautyRenderer {
    public FaceDetectListener detectListener;
    public FaceDetectType processorType = FaceDetectType.FACE_PROCESSOR;
    public int rotation;
    public boolean released;
    public int frameCount;
    public long statsStart;
    public long renderNanos;

    public void setDetectListener(FaceDetectListener detectListener) {
        this.detectListener = detectListener;
    }

    public void setProcessorType(FaceDetectType processorType) {
        this.processorType = processorType;
    }

    /**
     * The clockwise rotation of the camera image in degrees.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Renders one frame (NV21 image plus its OES texture) and returns the texture to show, or 0
     * when the renderer has been released.
     */
    public int render(byte[] image, int textureId, int width, int height) {
        if (released) {
            return 0;
        }
        long start = System.nanoTime();
        reportStats(start);
        return textureId;
    }

    private void reportStats(long start) {
        long now = System.nanoTime();
        if (statsStart == 0) {
            statsStart = now;
        }
        frameCount++;
        renderNanos += now - start;
        long elapsed = now - statsStart;
        if (elapsed >= 1_000_000_000L) {
            FaceDetectListener listener = detectListener;
            if (listener != null) {
                listener.onRenderStats(frameCount * 1e9 / elapsed, renderNanos / 1e6 / frameCount);
            }
            statsStart = now;
            frameCount = 0;
            renderNanos = 0;
        }
    }

    public void release() {
        released = true;
        detectListener = null;
    }
}
