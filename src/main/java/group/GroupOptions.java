/*
 * Mutable set of group settings, made of six boolean flags and a label list. Plain getters and
 * setters read and write them with no validation.
 */
package group;

import java.util.List;

public class GroupOptions {

    /**
     * Like the other five flags, starts false on a new instance until its setter runs.
     */
    public boolean muted;

    public boolean hidden;

    public boolean forbidSpeak;

    public boolean allowAtAll;

    public boolean joinApproval;

    public boolean allowInvite;

    /**
     * Null until setLabels runs; the setter keeps the caller's own list, so later changes to that
     * list show through getLabels.
     */
    public List<String> labels;


    public List<String> getLabels() {
        return labels;
    }

    public boolean getMuted() {
        return muted;
    }

    public boolean getHidden() {
        return hidden;
    }

    public boolean getForbidSpeak() {
        return forbidSpeak;
    }

    public boolean getAllowAtAll() {
        return allowAtAll;
    }

    public boolean getJoinApproval() {
        return joinApproval;
    }


    public boolean getAllowInvite() {
        return allowInvite;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setForbidSpeak(boolean forbidSpeak) {
        this.forbidSpeak = forbidSpeak;
    }

    public void setAllowAtAll(boolean allowAtAll) {
        this.allowAtAll = allowAtAll;
    }

    public void setJoinApproval(boolean joinApproval) {
        this.joinApproval = joinApproval;
    }

    public void setAllowInvite(boolean allowInvite) {
        this.allowInvite = allowInvite;
    }
}
