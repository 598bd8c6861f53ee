// Stand-in for the Tencent IM SDK's V2TIMSoundElem: a voice message element with its file.
package com.tencent.imsdk.v2;

import org.json.JSONException;
import org.json.JSONObject;

public class V2TIMSoundElem extends V2TIMElem {
    public String path = "";
    public String uuid = ImFileStore.newUuid();
    public int duration;

    public String getPath() {
        return path;
    }

    public String getUUID() {
        return uuid;
    }

    public int getDataSize() {
        return (int) ImFileStore.size(path);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Passes the local file path rather than a download URL as the SDK does, so callers get no
     * server address.
     */
    public void getUrl(V2TIMValueCallback<String> callback) {
        callback.onSuccess(path);
    }

    public void downloadSound(String targetPath, V2TIMDownloadCallback callback) {
        ImFileStore.download(path, targetPath, callback);
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", V2TIMMessage.V2TIM_ELEM_TYPE_SOUND).put("uuid", uuid)
                .put("duration", duration).put("content", ImFileStore.encode(path));
    }
}
