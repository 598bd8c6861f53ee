/*
 * Row data for a sticker, tagged with item type 100011 so StickerProvider renders it; it holds the
 * name, the image and the sticker's height and width.
 */
package app.im.message;

import payload.BasePayload;

public class StickerItem extends BasePayload {

    public final String name;
    public final String image;
    public final int height;
    public final int width;

    /**
     * Takes height before width, which is the order parseSticker passes them in.
     */
    public StickerItem(String name, String image, int height, int width) {
        setItemType(100011);
        this.name = name;
        this.image = image;
        this.height = height;
        this.width = width;
    }


    public int getWidth() {
        return width;
    }

    public String getImage() {
        return image;
    }

    public int getHeight() {
        return height;
    }

}
