package facedetect;

import processor.FaceDetectType;

/**
 * Results of the beauty renderer, reported from the render thread.
 */
public interface FaceDetectListener {
    /**
     * The number of faces or bodies (by type) in the frame changed.
     */
    void onDetectResult(FaceDetectType type, int count);

    /**
     * Frames per second and the average render time of one frame in milliseconds.
     */
    void onRenderStats(double fps, double renderTime);
}
