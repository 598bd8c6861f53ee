/*
 * Immutable payload for an unsupported message, item type 100003, noting whether the administrator
 * account sent it.
 */
package app.im.message;

import payload.BasePayload;

public class UnsupportedMessageData  extends BasePayload {
    public final boolean administrator;

    public UnsupportedMessageData(boolean administrator) {
        setItemType(100003);
        this.administrator = administrator;
    }

    public boolean isAdministrator() {
        return administrator;
    }
}
