// Stand-in for the Tencent IM SDK's V2TIMFileElem: a file message element.
package com.tencent.imsdk.v2;

import org.json.JSONException;
import org.json.JSONObject;

public class V2TIMFileElem extends V2TIMElem {
    public String path = "";
    public String fileName = "";
    public String uuid = ImFileStore.newUuid();
    public long fileSize;

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUUID() {
        return uuid;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Answers at once, on the calling thread, with the local path, where the SDK fetches a
     * download URL.
     */
    public void getUrl(V2TIMValueCallback<String> callback) {
        callback.onSuccess(path);
    }

    public void downloadFile(String targetPath, V2TIMDownloadCallback callback) {
        ImFileStore.download(path, targetPath, callback);
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", V2TIMMessage.V2TIM_ELEM_TYPE_FILE).put("uuid", uuid)
                .put("name", fileName).put("size", fileSize).put("content", ImFileStore.encode(path));
    }
}
