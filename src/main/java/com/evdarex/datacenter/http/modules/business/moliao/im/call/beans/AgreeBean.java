/*
 * Holds the reply to accepting a call, with a separate token and channel pair for voice and for
 * video, readable only through getters.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.call.beans;

/**
 * Data of the server's business.moliao.im.call API; the field names are the JSON names.
 */
public class AgreeBean {
    /**
     * Either part is null when the reply leaves it out, so check it before reading its token or
     * channel.
     */
    private VoiceBean voice;
    private VideoBean video;

    public VoiceBean getVoice() {
        return voice;
    }

    public VideoBean getVideo() {
        return video;
    }

    /**
     * VideoBean and VoiceBean have the same two fields but are separate types, so one cannot be
     * passed where the other is expected.
     */
    public static class VideoBean {
        private String token;
        private String channel;

        public String getToken() {
            return token;
        }

        public String getChannel() {
            return channel;
        }
    }

    public static class VoiceBean {
        private String token;
        private String channel;

        public String getToken() {
            return token;
        }

        public String getChannel() {
            return channel;
        }
    }
}
