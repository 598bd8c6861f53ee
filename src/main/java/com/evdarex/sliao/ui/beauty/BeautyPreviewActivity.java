/*
 * Shows a full-screen camera preview with a beauty-effect panel and a face-detection hint.
 * initWindow keeps the screen on, wires the return and switch-camera buttons, then runs
 * initPreprocessor, which takes the camera manager's preprocessor before initFaceUnity builds the
 * renderer, hint label and effect controller. The lifecycle callbacks and clicks all use
 * preprocessor, so that setup must finish first. onResume binds the preview view, enables the
 * preprocessor and starts capture; onPause stops capture. Detection results reach
 * faceDetectCallback, which updates the hint label.
 */
package com.evdarex.sliao.ui.beauty;

import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.faceunity.nama.ui.FaceUnityView;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.beauty.EffectController;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import beauty.FaceUnityPreprocessor;

import facemanager.FaceUnityManager;

import io.agora.capture.video.camera.CameraVideoManager;

import facedetect.FaceDetectListener;

import processor.FaceDetectType;

public class BeautyPreviewActivity extends BaseActivity implements ThrottleClickListener {

    public FaceUnityManager faceUnityManager = FaceUnityManager.getInstance();
    public FaceUnityPreprocessor preprocessor;
    public BeautyRenderer renderer;
    public TextView faceDetectText;
    public EffectController faceUnityConfig;

    /**
     * The label's text depends on type and its visibility on nFaces: for example, FACE_PROCESSOR
     * with 0 faces shows the face message.
     */
    public FaceDetectListener faceDetectCallback = new FaceDetectListener() {
        @Override
        public void onDetectResult(FaceDetectType type, int nFaces) {
            // Views may only be changed on the UI thread, so the update is posted there.
            runOnUiThread(() -> {
                Log.d("TAG", "没检测到人脸: " + type);
                // Any type other than FACE_PROCESSOR gets the body wording.
                faceDetectText.setText(type == FaceDetectType.FACE_PROCESSOR ? "未检测到人脸" : "未检测到人体");
                // With 2 faces the label is hidden but keeps its layout space, since INVISIBLE is
                // used rather than GONE.
                faceDetectText.setVisibility(nFaces > 0 ? View.INVISIBLE : View.VISIBLE);
            });
        }

        // Render statistics are ignored.
        @Override
        public void onRenderStats(double fps, double renderTime) {}
    };

    @Override
    public int getWindowBackgroundRes() {
        return android.R.color.black;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_beauty_preview;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        // Keeps the display awake while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both buttons go through onClick to the throttle helper, which then calls
        // onThrottleClick.
        findViewById(R.id.iv_return).setOnClickListener(this);
        findViewById(R.id.btn_switch_camera).setOnClickListener(this);
        // Runs here so preprocessor and renderer exist before onResume and the click handler use
        // them.
        initPreprocessor();
    }

    public final void initFaceUnity() {
        renderer = new BeautyRenderer();
        faceDetectText = findViewById(R.id.iv_face_detect);
        FaceUnityView faceUnityView = findViewById(R.id.fu_view);
        faceUnityConfig = new EffectController(-1);
        // The controller is bound as the panel's data source, so the panel's settings go through
        // it.
        faceUnityView.bindDataFactory(faceUnityConfig);
        // When the renderer reports its surface destroyed, the shared FaceUnityManager is
        // released.
        renderer.setListener(() -> {
            faceUnityManager.release();
        });
    }

    public final void initPreprocessor() {
        // The cast requires the camera manager's preprocessor to be a FaceUnityPreprocessor; any
        // other type throws ClassCastException.
        preprocessor = (FaceUnityPreprocessor) CameraVideoManager.getInstance().getPreprocessor();
        initFaceUnity();
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks are filtered using the interval from getThrottleInterval.
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public void onPause() {
        super.onPause();
        preprocessor.start();
        // Capture stops while the screen is hidden, and onResume starts it again.
        CameraVideoManager.getInstance().stopCapture();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开启预览
        TextureView localVideoView = findViewById(R.id.local_video_view);
        // The preview target is set on each resume, before capture starts.
        CameraVideoManager.getInstance().setLocalPreview(localVideoView);
        preprocessor.setEnabled(true);
        // 开始捕获
        CameraVideoManager.getInstance().startCapture();
    }

    @Override
    public void onThrottleClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_return) {
            finish();
        } else if (viewId == R.id.btn_switch_camera) {
            // The preprocessor is stopped before the camera switches.
            preprocessor.stop();
            CameraVideoManager.getInstance().switchCamera();
        }
    }
}
