/*
 * Holds a texture helper and a listener, and tears the helper down in release. release clears
 * running and runs notifySurfaceDestroyed through the helper's invoke, so the listener fires
 * there. It then retries dispose every 200 ms until no exception is thrown, and drops the
 * reference.
 */
package com.evdarex.sliao.ui.beauty;

import android.util.Log;

import facemanager.FaceUnityManager;

import io.agora.base.TextureBufferHelper;

public class BeautyRenderer {
    public TextureBufferHelper textureHelper;
    public SurfaceDestroyedListener listener;

    public FaceUnityManager faceUnityManager = FaceUnityManager.getInstance();
    /**
     * Starts true. release sets it false, and setRunning can set it either way.
     */
    public boolean running = true;

    /**
     * Returns null only to match the Callable form that invoke takes, and does nothing when no
     * listener is set.
     */
    private Object notifySurfaceDestroyed() throws Exception {
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
        return null;
    }

    public void release() {
        running = false;
        // Without a helper, release only clears running.
        if (textureHelper != null) {
            textureHelper.invoke(this::notifySurfaceDestroyed);
            boolean disposed = false;
            // 释放失败时每200ms重试，直到成功
            while (!disposed) {
                try {
                    // The loop blocks the calling thread until dispose succeeds. An interrupt only
                    // cuts one 200 ms wait short.
                    textureHelper.dispose();
                    disposed = true;
                    Log.e("TAG", "releaseFURender");
                } catch (Exception e) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {

                    }
                }
            }
            // Cleared so that a later release skips disposal.
            textureHelper = null;
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * 释放render时触发的回调
     */
    public interface SurfaceDestroyedListener {
        void onSurfaceDestroyed();
    }


    public void setListener(SurfaceDestroyedListener listener) {
        this.listener = listener;
    }


}
