/*
 * Immutable payload for a voice clip, holding its URL and duration in milliseconds, with item type
 * 100017, the value GreetingAudioProvider reports.
 */
package app.im.message;

import payload.BasePayload;

/**
 * Voice message.
 */
public class VoiceMessageData extends BasePayload {

    public final String url;
    public final long duration;

    public VoiceMessageData(String url, long duration) {
        setItemType(100017);
        this.url = url;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }
}
