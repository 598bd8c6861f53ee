// Stand-in for Agora capture's VideoCapture: its camera state listener and frame-rate range types.
package io.agora.capture.video.camera;

import java.util.List;

public abstract class VideoCapture {

    /** Told of the camera opening, closing, failing and its first frame. */
    public interface VideoCaptureStateListener {
        void onFirstCapturedFrame(int width, int height);

        void onCameraCaptureError(int error, String message);

        void onCameraOpen();

        void onCameraClosed();

        FrameRateRange onSelectCameraFpsRange(List<FrameRateRange> supportRanges, FrameRateRange selectedRange);
    }

    /** A camera frame-rate range. */
    public static class FrameRateRange {
        public int min;
        public int max;

        public FrameRateRange(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }
}
