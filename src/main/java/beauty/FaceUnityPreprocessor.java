/*
 * Preprocesses camera frames for an RTC engine. When enabled, each frame's texture goes through a
 * beauty renderer and the result is pushed as an external video frame; when disabled, the raw OES
 * texture is pushed. On the first enabled frame with an engine set, a texture helper is created on
 * the engine's shared EGL context. Its surface-created callback connects face detection results to
 * the registered listeners. stop() sets a frame-skip counter, and release() clears running until
 * detection reports or 500 ms pass; while either gate is active, frames come back with texture id
 * 0. start() destroys the helper and resets the flags.
 */
package beauty;

import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import app.beauty.EffectController;
import app.rtc.preprocess.PreprocessorListener;
import app.rtc.preprocess.VideoPreprocessor;

import app.util.CollectionUtils;

import util.CommonUtil;

import facedetect.FaceDetectListener;

import faceunity.BeautyRenderer;
import facemanager.FaceUnityManager;
import faceunity.RenderConfig;

import io.agora.base.TextureBuffer;
import io.agora.base.TextureBufferHelper;
import io.agora.base.VideoFrame;
import io.agora.capture.framework.modules.channels.VideoChannel;
import io.agora.capture.video.camera.VideoCaptureFrame;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.gl.EglBaseProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import perf.PerformanceMonitor;
import perf.QualityManager;

import processor.FaceDetectType;

import schedulers.SchedulerProvider;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.disposables.CompositeDisposable;

public class FaceUnityPreprocessor extends VideoPreprocessor {
    public static final String tag;
    public BeautyRenderer beautyRenderer;
    public EffectController frameHandler;
    public CompositeDisposable disposable;
    public boolean enabled;
    /**
     * Callers iterate over copies of this list, so a listener can add or remove itself while being
     * notified.
     */
    public final List<PreprocessorListener> listeners;
    public boolean running;
    public RtcEngine rtcEngine;
    // Frames still to be dropped before processing resumes.
    public int skipFrames = 0;
    /**
     * Reused by every push and reset to identity first, so pushed frames carry no transform.
     */
    public final Matrix transform = new Matrix();
    /**
     * Translates detection counts into listener events: any count above zero sends attached, and
     * zero sends detached. The log text names the face or body processor.
     */
    public FaceDetectListener faceStatusListener = new FaceDetectListener() {
        @Override
        public void onDetectResult(FaceDetectType type, int num) {
            Log.d(FaceUnityPreprocessor.getTag(), "状态改变了: " + (type == FaceDetectType.FACE_PROCESSOR ? "人脸" : "人体") + "  数量: " + num);
            if (CollectionUtils.isEmpty(FaceUnityPreprocessor.this.listeners)) {
                return;
            }
            for (PreprocessorListener listener : new ArrayList<>(FaceUnityPreprocessor.this.listeners)) {
                if (num > 0) {
                    listener.onPreprocessorAttached(FaceUnityPreprocessor.this);
                } else {
                    listener.onPreprocessorDetached(FaceUnityPreprocessor.this);
                }
            }
        }

        @Override
        public void onRenderStats(double first, double second) {
        }
    };
    public SurfaceListener surfaceListener;
    public TextureBufferHelper textureHelper;

    public interface SurfaceListener {
        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }

    static {
        tag = "k";
    }

   /**
    * running starts true and enabled false, so frames pass through untouched until
    * setEnabled(true).
    */
   public  FaceUnityPreprocessor() {
        this.listeners = new ArrayList<>();
        this.running = true;
        this.enabled = false;
    }

    public static String getTag() {
        return tag;
    }

    private void markRunning() throws Exception {
        this.running = true;
    }

    // Completes after 500 ms or as soon as any listener event arrives.
    private void awaitDetection(CompletableEmitter completableEmitter) throws Exception {
        this.disposable.add(Completable.timer(500L, TimeUnit.MILLISECONDS).subscribe(completableEmitter::onComplete));
        PreprocessorListener listener = new PreprocessorListener() {
            @Override
            public void onPreprocessorAttached(VideoPreprocessor videoPreprocessor) {
                completableEmitter.onComplete();
            }

            @Override
            public void onPreprocessorDetached(VideoPreprocessor videoPreprocessor) {
                completableEmitter.onComplete();
            }
        };
        addListener(listener);
        completableEmitter.setCancellable(() -> removeListener(listener));
    }

    /**
     * Returns Object so it can serve as a callable for TextureBufferHelper.invoke; the return
     * value is always null.
     */
    private Object notifySurfaceCreated() throws Exception {
        SurfaceListener surfaceListener = this.surfaceListener;
        if (surfaceListener != null) {
            surfaceListener.onSurfaceCreated();
            return null;
        }
        return null;
    }

    private Object notifySurfaceDestroyed() throws Exception {
        SurfaceListener surfaceListener = this.surfaceListener;
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed();
            return null;
        }
        return null;
    }
    @Override
    public void addListener(PreprocessorListener preprocessorListener) {
        this.listeners.add(preprocessorListener);
    }

    @Override
    public void enablePreProcess(boolean enable) {
        Log.e(tag, "enablePreProcess: ");
    }

    @Override
    public void initPreprocessor() {
        Log.e(tag, "initPreprocessor: ");
        if (this.frameHandler == null) {
            this.frameHandler = new EffectController(-1);
        }
        setSurfaceListener(new SurfaceListener() {
            @Override
            public void onSurfaceCreated() {
                Log.d(FaceUnityPreprocessor.getTag(), "人脸检测: onSurfaceCreated");
                FaceUnityPreprocessor.this.beautyRenderer.setDetectListener(FaceUnityPreprocessor.this.faceStatusListener);
                FaceUnityPreprocessor.this.frameHandler.reapply();
                Iterator it = new ArrayList(FaceUnityPreprocessor.this.listeners).iterator();
                while (it.hasNext()) {
                    ((PreprocessorListener) it.next()).onPreprocessorAttached(FaceUnityPreprocessor.this);
                }
            }

            @Override
            public void onSurfaceDestroyed() {
                FaceUnityPreprocessor.this.beautyRenderer.release();
            }
        });
    }

    @Override
    public VideoCaptureFrame onPreProcessFrame(VideoCaptureFrame videoCaptureFrame, VideoChannel.ChannelContext channelContext) {
        if (!this.enabled) {
            // When disabled, the raw OES camera texture is forwarded, and the frame is returned
            // with its texture intact.
            pushFrameToEngine(videoCaptureFrame, VideoFrame.TextureBuffer.Type.OES, videoCaptureFrame.textureId);
            return videoCaptureFrame;
        }
        // The renderer is fetched before the helper is created, because onSurfaceCreated
        // dereferences it to attach the detect listener.
        if (this.beautyRenderer == null) {
            this.beautyRenderer = FaceUnityManager.getRenderer();
        }
        // If creation throws, textureHelper stays null, and the next frame tries again; the
        // surface callback runs on the helper's own thread.
        if (this.textureHelper == null && this.rtcEngine != null) {
            try {
                this.textureHelper = TextureBufferHelper.create("STRender", EglBaseProvider.instance().getRootEglBase().getEglBaseContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextureBufferHelper textureBufferHelper = this.textureHelper;
            if (textureBufferHelper != null) {
                textureBufferHelper.invoke(() -> notifySurfaceCreated());
            }
        }
        // Example: stop() sets 5, so the next five frames decrement it to 0 and return texture 0,
        // and the sixth frame is rendered. While running is false, the counter keeps dropping
        // below zero, which is harmless because only values above zero cause a skip.
        int remaining = this.skipFrames;
        if (remaining > 0 || !this.running) {
            this.skipFrames = remaining - 1;
            videoCaptureFrame.textureId = 0;
            Log.d(tag, "处理帧没准备好: ");
            return videoCaptureFrame;
        }
        if (this.beautyRenderer == null) {
            this.beautyRenderer = FaceUnityManager.getRenderer();
        }
        // Quality adaptation only runs for render levels above 1.
        if (RenderConfig.level > 1) {
            adjustRenderQuality();
        }
        this.beautyRenderer.setRotation(videoCaptureFrame.rotation);
        int renderedTexture = this.beautyRenderer.render(videoCaptureFrame.image, videoCaptureFrame.textureId, videoCaptureFrame.format.getWidth(), videoCaptureFrame.format.getHeight());
        // The rendered result is pushed only when the renderer returns a positive texture id.
        if (renderedTexture > 0) {
            pushFrameToEngine(videoCaptureFrame, VideoFrame.TextureBuffer.Type.RGB, renderedTexture);
        }
        // If stop() raised the counter while this frame was rendering, the output is blanked.
        // Otherwise the frame carries the rendered texture, now a 2D texture rather than OES.
        if (this.skipFrames <= 0) {
            videoCaptureFrame.textureId = renderedTexture;
            videoCaptureFrame.format.setTexFormat(GLES20.GL_TEXTURE_2D);
        } else {
            videoCaptureFrame.textureId = 0;
        }
        return videoCaptureFrame;
    }

    @Override
    public void release() {
        this.running = false;
        CompositeDisposable compositeDisposable = this.disposable;
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        this.disposable = new CompositeDisposable();
        this.disposable.add(Completable.create(emitter -> awaitDetection(emitter))
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(() -> markRunning(), e -> Log.e(tag, "awaitDetection", e)));
    }

    @Override
    public void releasePreprocessor(VideoChannel.ChannelContext channelContext) {
        Log.d(tag, "releasePreprocessor: ");
    }

    @Override
    public void removeListener(PreprocessorListener preprocessorListener) {
        this.listeners.remove(preprocessorListener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSurfaceListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void setRtcEngine(RtcEngine rtcEngine) {
        if (rtcEngine != null) {
            // Enabled before the engine is stored. A null engine clears rtcEngine, and pushes
            // then return false.
            rtcEngine.enableExtension("FaceUnity", "Effect", true);
        }
        this.rtcEngine = rtcEngine;
    }

    @Override
    public void start() {
        boolean disposed = false;
        this.enabled = false;
        this.running = true;
        TextureBufferHelper textureBufferHelper = this.textureHelper;
        if (textureBufferHelper != null) {
            textureBufferHelper.invoke(() -> notifySurfaceDestroyed());
            // Retry until the helper can be disposed.
            while (!disposed) {
                try {
                    this.textureHelper.dispose();
                    Log.e("TAG", "releaseFURender");
                    disposed = true;
                } catch (Exception e) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            this.textureHelper = null;
        }
    }

    @Override
    public void stop() {
        // Skips the next five frames; see the countdown in onPreProcessFrame.
        this.skipFrames = 5;
    }

    /**
     * Example: CPU usage 0.97 at level 2 sets level 3 with reduced on. A later reading of 0.5 sets
     * level 2 with reduced off. Nothing changes if the manager or profile is missing, or if the
     * level already matches.
     */
    public final void adjustRenderQuality() {
        if (PerformanceMonitor.getInstance().getUsage(PerformanceMonitor.USAGE_CPU) >= 0.95d) {
            if (QualityManager.getInstance() == null || QualityManager.getInstance().getProfile() == null || QualityManager.getInstance().getProfile().getLevel() == 3) {
                return;
            }
            QualityManager.getInstance().getProfile().setLevel(3);
            QualityManager.getInstance().getProfile().setReduced(true);
            return;
        }
        if (QualityManager.getInstance() == null || QualityManager.getInstance().getProfile() == null || QualityManager.getInstance().getProfile().getLevel() == 2) {
            return;
        }
        QualityManager.getInstance().getProfile().setLevel(2);
        QualityManager.getInstance().getProfile().setReduced(false);
    }

    /**
     * Wraps the texture in a buffer bound to the calling thread's current EGL context, with the
     * frame's size and rotation and a timestamp of 0. Returns false when no engine is set or the
     * engine rejects the frame.
     */
    public final boolean pushFrameToEngine(VideoCaptureFrame videoCaptureFrame, VideoFrame.TextureBuffer.Type type, int textureId) {
        RtcEngine rtcEngine = this.rtcEngine;
        if (rtcEngine == null) {
            return false;
        }
        this.transform.reset();
        VideoFrame videoFrame = new VideoFrame(new TextureBuffer(EGL14.eglGetCurrentContext(), videoCaptureFrame.format.getWidth(), videoCaptureFrame.format.getHeight(), type, textureId, this.transform, null, null, null), videoCaptureFrame.rotation, 0L);
        RtcEngine currentEngine = this.rtcEngine;
        return (currentEngine == null || !currentEngine.pushExternalVideoFrame(videoFrame)) ? false : true;
    }
}
