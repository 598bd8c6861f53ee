package facemanager;

import faceunity.BeautyRenderer;
import processor.FaceDetectType;

/**
 * Owns the one beauty renderer the camera preprocessor draws with, and what it tracks.
 */
public class FaceUnityManager {
    public static volatile FaceUnityManager instance;
    public BeautyRenderer renderer;
    public FaceDetectType processorType = FaceDetectType.FACE_PROCESSOR;

    public static FaceUnityManager getInstance() {
        if (instance == null) {
            synchronized (FaceUnityManager.class) {
                if (instance == null) {
                    instance = new FaceUnityManager();
                }
            }
        }
        return instance;
    }

    /**
     * The current renderer, created on first use and again after release.
     */
    public static BeautyRenderer getRenderer() {
        FaceUnityManager manager = getInstance();
        synchronized (manager) {
            if (manager.renderer == null) {
                manager.renderer = new BeautyRenderer();
                manager.renderer.setProcessorType(manager.processorType);
            }
            return manager.renderer;
        }
    }

    public synchronized void setProcessorType(FaceDetectType type) {
        processorType = type;
        if (renderer != null) {
            renderer.setProcessorType(type);
        }
    }

    /**
     * Releases the renderer; the next frame gets a new one.
     */
    public synchronized void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
