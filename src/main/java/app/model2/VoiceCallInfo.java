/*
 * Tracks one voice call with the fields of VideoCallInfo except the ended flag, and with a voice
 * bean in place of video. Two further setters map call-manager switches onto existing fields: the
 * microphone onto muted with the sense inverted, and the camera onto caller as given. So the last
 * call among setMuted and setMicrophoneEnabled decides muted, and the last among setCaller and
 * setCameraEnabled decides caller.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.AgreeBean;

public class VoiceCallInfo {
    public long getCallId() {
        return callId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isCaller() {
        return caller;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public AgreeBean.VoiceBean getVoice() {
        return voice;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setCaller(boolean caller) {
        this.caller = caller;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setVoice(AgreeBean.VoiceBean voice) {
        this.voice = voice;
    }

    public long callId;
    /**
     * Boxed Long, so it stays null until setRoomId runs, and unboxing it unchecked throws
     * NullPointerException.
     */
    public Long roomId;
    public boolean accepted;
    public boolean muted;
    public boolean caller;
    public int status;
    public long startTime;
    /**
     * An int with no getter, read through the public field.
     */
    public int duration;
    public AgreeBean.VoiceBean voice;
    /**
     * 0 when the signed-in user started the call, 1 otherwise.
     */
    public int direction;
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

    /**
     * The call manager switches the microphone; the voice room reads it as the muted flag.
     */
    public void setMicrophoneEnabled(boolean microphoneEnabled) {
        // Inverted: passing true stores muted as false, and passing false stores muted as true.
        this.muted = !microphoneEnabled;
    }

    /**
     * The call manager's camera switch is the speaker; the voice room reads it as the caller flag.
     */
    public void setCameraEnabled(boolean cameraEnabled) {
        // Writes caller as given, so setCameraEnabled(true) makes isCaller return true and
        // replaces any value set by setCaller.
        this.caller = cameraEnabled;
    }
}
