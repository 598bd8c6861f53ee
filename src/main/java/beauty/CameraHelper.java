/*
 * Sets up the shared camera capture manager once per process, guarded by two static flags.
 * prepareCamera emits true on an io thread and marks started, then switches to the main thread,
 * where openCamera creates and configures the manager on its first run only. isCameraReady is true
 * once both steps have run.
 */
package beauty;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

import io.agora.capture.video.camera.CameraVideoManager;
import io.agora.capture.video.camera.VideoCapture;

import java.util.List;

import schedulers.SchedulerProvider;
import io.reactivex.SingleEmitter;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class CameraHelper {
    public static final String tag;
    /**
     * Set by the first emitReady call and never cleared, so later calls just emit true.
     */
    public static boolean started;
    /**
     * Set only after openCamera has created and configured the manager, so a repeat prepareCamera
     * skips creating it a second time.
     */
    public static boolean configured;

    static {
        tag = "d";
    }

    public static String getTag() {
        return tag;
    }

    public static Single<Boolean> prepareCamera() {
        // emitReady runs on an io thread; openCamera then runs on the main thread, and the emitted
        // true passes through it unchanged.
        return Single.<Boolean>create(emitter -> emitReady(emitter)).subscribeOn(Schedulers.io())
                .observeOn(SchedulerProvider.mainThread()).map(ready -> openCamera(ready));
    }

    public static void emitReady(SingleEmitter emitter) throws Exception {
        if (started) {
            emitter.onSuccess(Boolean.TRUE);
            return;
        }
        started = true;
        emitter.onSuccess(Boolean.TRUE);
    }

    public static boolean isCameraReady() {
        return started && configured;
    }

    public static Boolean openCamera(Boolean bool) throws Exception {
        if (configured) {
            return bool;
        }
        // Creates the shared manager with a new FaceUnityPreprocessor for its frames; the
        // getInstance calls below configure that instance.
        CameraVideoManager.create(Utils.getApp(), new FaceUnityPreprocessor());
        // Capture is fixed at 1280x720 pictures and 24 frames per second.
        CameraVideoManager.getInstance().setPictureSize(1280, 720);
        CameraVideoManager.getInstance().setFrameRate(24);
        CameraVideoManager.getInstance().setFacing(0);
        CameraVideoManager.getInstance().setLocalPreviewMirror(0);
        CameraVideoManager.getInstance().setCameraStateListener(new VideoCapture.VideoCaptureStateListener() {
            @Override
            public void onFirstCapturedFrame(int width, int height) {
                Log.i(CameraHelper.getTag(), "onFirstCapturedFrame: " + width + "x" + height);
            }

            @Override
            public void onCameraCaptureError(int error, String message) {
                // A capture error stops capture, and nothing in this listener starts it again.
                Log.i(CameraHelper.getTag(), "onCameraCaptureError: error:" + error + " " + message);
                CameraVideoManager.getInstance().stopCapture();
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void onCameraOpen() {
            }

            @Override
            public VideoCapture.FrameRateRange onSelectCameraFpsRange(List<VideoCapture.FrameRateRange> list, VideoCapture.FrameRateRange frameRateRange) {
                return null;
            }
        });
        configured = true;
        return bool;
    }
}
