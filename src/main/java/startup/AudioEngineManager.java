/*
 * Creates one manager lazily, with double-checked locking on a volatile field. getAudioEngine
 * returns whatever AgoraVoiceEngine.getInstance gives.
 */
package startup;

import app.im.message2.AgoraVoiceEngine;

/**
 * Hands out the app's one voice and video engine.
 */
public class AudioEngineManager {
    public static volatile AudioEngineManager instance;

    public static AudioEngineManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two racing threads from each creating a
            // manager.
            synchronized (AudioEngineManager.class) {
                if (instance == null) {
                    instance = new AudioEngineManager();
                }
            }
        }
        return instance;
    }

    public AudioEngine getAudioEngine() {
        return AgoraVoiceEngine.getInstance();
    }
}
