/*
 * Sends a screenshot report as a JSON body through RequestBuilder and returns the reply as a
 * String. A JSONException while building the body becomes a failed Single instead of being thrown.
 */
package app.report.api;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;
import io.reactivex.Single;

public class ScreenshotReportApi {

    /**
     * 提交截图举报
     *
     * @param type         类型
     * @param userId       用户ID
     * @param reportUserId 被举报用户ID
     * @param pictureUrl   截图URL
     */
    public static Single<String> reportScreenshot(int type, long userId, long reportUserId, String pictureUrl) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("userId", userId);
            body.put("reportUserId", reportUserId);
            // A null pictureUrl leaves the key out, since org.json's put removes a name whose
            // value is null.
            body.put("pictureUrl", pictureUrl);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/screenshotReporting")
                .setJsonBody(body.toString())
                .execute(String.class);
    }
}
