/*
 * Holds the rich-text content string of a system tip, tagged with item type 100012.
 */
package app.im.message;

import payload.BasePayload;

public class SystemTipPayload extends BasePayload {
    public final String content;

    public SystemTipPayload(String content) {
        setItemType(100012);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
