/*
 * Holds a successful call's payload: the call id, a user both as a boxed id and as a TUser, and
 * voice and video settings typed as nested beans of AgreeBean.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.AgreeBean;

/**
 * Notification MoLiaoCallSuccessNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoCallSuccessNotify extends BaseNotify<MoLiaoCallSuccessNotify.MoLiaoCallSuccessData> {
    public static class MoLiaoCallSuccessData {
        private long callId;
        /**
         * Boxed, so it can be null when absent, unlike callId, which falls back to 0.
         */
        private Long userId;
        private TUser user;
        /**
         * Either of voice and video may be null; nothing here requires exactly one of them to be
         * set.
         */
        private AgreeBean.VoiceBean voice;
        private AgreeBean.VideoBean video;

        public long getCallId() {
            return callId;
        }

        public Long getUserId() {
            return userId;
        }

        public TUser getUser() {
            return user;
        }

        public AgreeBean.VoiceBean getVoice() {
            return voice;
        }

        public AgreeBean.VideoBean getVideo() {
            return video;
        }
    }
}
