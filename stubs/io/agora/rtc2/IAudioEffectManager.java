// Stand-in for Agora RTC's IAudioEffectManager: sound effects; the stand-in plays nothing.
package io.agora.rtc2;

public interface IAudioEffectManager {
    int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish, int startPos);

    int stopEffect(int soundId);
}
