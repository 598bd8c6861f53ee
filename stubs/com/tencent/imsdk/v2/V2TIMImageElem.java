// Stand-in for the Tencent IM SDK's V2TIMImageElem: an image message element; the original,
// thumbnail and large images all point at the one file carried with the message.
package com.tencent.imsdk.v2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;
    public static final int V2TIM_IMAGE_TYPE_LARGE = 2;

    public String path = "";
    public String uuid = ImFileStore.newUuid();
    public int width;
    public int height;

    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        List<V2TIMImage> list = new ArrayList<>();
        for (int type = V2TIM_IMAGE_TYPE_ORIGIN; type <= V2TIM_IMAGE_TYPE_LARGE; type++) {
            list.add(new V2TIMImage(type));
        }
        return list;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE).put("uuid", uuid)
                .put("width", width).put("height", height).put("content", ImFileStore.encode(path));
    }

    /** One size of the image. */
    public class V2TIMImage {
        public final int type;

        V2TIMImage(int type) {
            this.type = type;
        }

        public String getUUID() {
            return uuid + "_" + type;
        }

        public int getType() {
            return type;
        }

        public int getSize() {
            return (int) ImFileStore.size(getUrl());
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** The local path of the image (the sender's file, or the received copy). */
        public String getUrl() {
            return path;
        }

        public void downloadImage(String targetPath, V2TIMDownloadCallback callback) {
            ImFileStore.download(path, targetPath, callback);
        }
    }
}
