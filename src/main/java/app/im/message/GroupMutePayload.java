/*
 * Carries the one muted flag of a group mute notice, tagged with item type 100016.
 */
package app.im.message;

import payload.BasePayload;

public class GroupMutePayload extends BasePayload {

    public final boolean muted;

    public GroupMutePayload(boolean muted) {
        setItemType(100016);
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
