/*
 * Describes a sticker push as name, image, height and width, declared twice in identical nested
 * classes, of which only Data is bound as the BaseNotify type argument.
 */
package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMStickerNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMStickerNotify extends BaseNotify<MoLiaoIMStickerNotify.Data> {
    public static class Data {
        private String name;
        private String image;
        private int height;
        private int width;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Same four fields and getters as Data; moving a value between the two means copying each
     * field, since neither class extends the other.
     */
    public static class MoLiaoIMStickerData {
        private String name;
        private String image;
        private int height;
        private int width;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
