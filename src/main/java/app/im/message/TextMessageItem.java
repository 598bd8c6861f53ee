/*
 * Payload that wraps a char sequence of text; its constructor fixes its view type at 100004.
 */
package app.im.message;

import payload.BasePayload;

public class TextMessageItem extends BasePayload {
    public CharSequence text;
    public TextMessageItem(CharSequence text) {
        setViewType(100004);
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }


}
