/*
 * Row data for a text notice, tagged with item type 100014, holding the text to show and whether
 * it is highlighted.
 */
package app.im.message;

import payload.BasePayload;

public class TextNoticeItem extends BasePayload {

    public final CharSequence text;
    public final boolean highlighted;

    public TextNoticeItem(CharSequence text, boolean highlighted) {
        setItemType(100014);
        this.text = text;
        this.highlighted = highlighted;
    }

    public CharSequence getText() {
        return text;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

}
