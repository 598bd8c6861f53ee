package uploadurl;

import com.evdarex.datacenter.http.modules.base.base.common.beans.UploadUrlBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * A presigned URL to PUT one file to, and the key the file is known by afterwards.
 */
public final class UploadUrlRequest {

    /**
     * @param name      file name
     * @param mimeType  content type of the PUT
     * @param remoteUrl the key of an earlier upload to replace, or null
     */
    public static Single<UploadUrlBean> getUploadUrl(String name, String mimeType, String remoteUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("mimeType", mimeType);
        if (remoteUrl != null) {
            params.put("remoteUrl", remoteUrl);
        }
        return RequestBuilder.create()
                .setUrl("/api/base/upload_url")
                .setParams(params)
                .execute(UploadUrlBean.class);
    }
}
