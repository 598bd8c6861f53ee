// Stand-in for Agora RTC's AudioRecordingConfiguration: where and how to record the call's audio.
package io.agora.rtc2.internal;

public class AudioRecordingConfiguration {
    public String filePath;
    public int sampleRate = 32000;
    public int quality = 1;
}
