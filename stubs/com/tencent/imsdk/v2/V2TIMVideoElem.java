// Stand-in for the Tencent IM SDK's V2TIMVideoElem: a video message element with its video and
// snapshot files.
package com.tencent.imsdk.v2;

import org.json.JSONException;
import org.json.JSONObject;

public class V2TIMVideoElem extends V2TIMElem {
    public String videoPath = "";
    public String snapshotPath = "";
    public String videoUuid = ImFileStore.newUuid();
    public String snapshotUuid = ImFileStore.newUuid();
    public int duration;

    public String getVideoPath() {
        return videoPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getVideoUUID() {
        return videoUuid;
    }

    public String getSnapshotUUID() {
        return snapshotUuid;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Both URL getters pass local file paths, where the SDK passes download URLs for the video and
     * its snapshot.
     */
    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        callback.onSuccess(videoPath);
    }

    public void getSnapshotUrl(V2TIMValueCallback<String> callback) {
        callback.onSuccess(snapshotPath);
    }

    public void downloadVideo(String targetPath, V2TIMDownloadCallback callback) {
        ImFileStore.download(videoPath, targetPath, callback);
    }

    public void downloadSnapshot(String targetPath, V2TIMDownloadCallback callback) {
        ImFileStore.download(snapshotPath, targetPath, callback);
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO).put("videoUuid", videoUuid)
                .put("snapshotUuid", snapshotUuid).put("duration", duration)
                .put("videoContent", ImFileStore.encode(videoPath)).put("snapshotContent", ImFileStore.encode(snapshotPath));
    }
}
