/*
 * Immutable payload for a greeting image, holding its URL and pixel width and height, with item
 * type 100018, the value GreetingImageProvider reports.
 */
package app.im.message;

import payload.BasePayload;

/**
 * Image message.
 */
public class ImageMessageData extends BasePayload {
    public final int width;
    public final int height;
    public final String url;

    public ImageMessageData(String url, int width, int height) {
        setItemType(100018);
        this.width = width;
        this.height = height;
        this.url = url;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }
}
