/*
 * Payload with no data of its own, tagged with item type 100019.
 */
package app.im.message;

import payload.BasePayload;

public class EmptyPayload extends BasePayload {
    public EmptyPayload() {
        setItemType(100019);
    }
}
