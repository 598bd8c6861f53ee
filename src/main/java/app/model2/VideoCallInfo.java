/*
 * Tracks one video call: a call id, a boxed room id, caller, accepted, muted and ended flags, an
 * int status, a start time, a duration, the agreed video bean, a direction and the other user's
 * id. All fields are public with plain setters. Ended, duration and direction have no getters and
 * are read through the fields.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.AgreeBean;

public class VideoCallInfo {
    public long getCallId() {
        return callId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public boolean isCaller() {
        return caller;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public AgreeBean.VideoBean getVideo() {
        return video;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCaller(boolean caller) {
        this.caller = caller;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setVideo(AgreeBean.VideoBean video) {
        this.video = video;
    }

    public long callId;
    /**
     * Boxed Long, so it stays null until setRoomId runs, and unboxing it unchecked throws
     * NullPointerException.
     */
    public Long roomId;
    /**
     * Kept apart from direction, so nothing here keeps caller and direction consistent; code that
     * sets one must set the other too.
     */
    public boolean caller;
    public boolean accepted;
    public boolean muted;
    public boolean ended;
    public int status;
    public long startTime;
    public int duration;
    public AgreeBean.VideoBean video;
    /**
     * 0 when the signed-in user started the call, 1 otherwise.
     */
    public int direction;
    /**
     * A long that stays 0 until setOtherUserId runs.
     */
    public long otherUserId;

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(long otherUserId) {
        this.otherUserId = otherUserId;
    }
}
