// Stand-in for Agora capture's CameraVideoManager: no camera. It keeps the capture settings, the
// preprocessor and the preview view, and reports open and close to the state listener.
package io.agora.capture.video.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.agora.capture.framework.modules.processors.IPreprocessor;

public class CameraVideoManager {
    private static CameraVideoManager instance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Context context;
    public final IPreprocessor preprocessor;
    public int width = 1280;
    public int height = 720;
    public int frameRate = 24;
    public int facing;
    public int localPreviewMirror;
    public boolean capturing;
    public View localPreview;
    public VideoCapture.VideoCaptureStateListener stateListener;

    private CameraVideoManager(Context context, IPreprocessor preprocessor) {
        this.context = context;
        this.preprocessor = preprocessor;
    }

    public static synchronized CameraVideoManager create(Context context, IPreprocessor preprocessor) {
        instance = new CameraVideoManager(context, preprocessor);
        return instance;
    }

    public static synchronized CameraVideoManager getInstance() {
        return instance;
    }

    public IPreprocessor getPreprocessor() {
        return preprocessor;
    }

    public void setPictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /** 0 for the front camera, 1 for the back one. */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setLocalPreviewMirror(int mode) {
        localPreviewMirror = mode;
    }

    public void setLocalPreview(View view) {
        localPreview = view;
    }

    public void setCameraStateListener(VideoCapture.VideoCaptureStateListener listener) {
        stateListener = listener;
    }

    /**
     * No camera opens and no frame reaches the preprocessor; only onCameraOpen is posted, and
     * onFirstCapturedFrame never comes.
     */
    public void startCapture() {
        if (capturing) {
            return;
        }
        capturing = true;
        if (preprocessor != null) {
            preprocessor.initPreprocessor();
        }
        MAIN.post(() -> {
            if (stateListener != null) {
                stateListener.onCameraOpen();
            }
        });
    }

    public void stopCapture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        MAIN.post(() -> {
            if (stateListener != null) {
                stateListener.onCameraClosed();
            }
        });
    }

    /**
     * Only the facing flag flips; no camera is reopened.
     */
    public void switchCamera() {
        facing = facing == 0 ? 1 : 0;
    }
}
