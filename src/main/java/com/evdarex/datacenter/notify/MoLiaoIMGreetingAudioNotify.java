package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMGreetingAudioNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMGreetingAudioNotify extends BaseNotify<MoLiaoIMGreetingAudioNotify.MoLiaoIMGreetingAudioData> {
    public static class MoLiaoIMGreetingAudioData {
        private String url;
        private int duration;

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }
}
