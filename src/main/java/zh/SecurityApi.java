package zh;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Reports the anti-fraud token of the device.
 */
public final class SecurityApi {

    /**
     * @param eventToken the token the server's request carried
     * @param token      the token the security SDK produced
     */
    public static Single<ApiResult<Object>> report(String eventToken, String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("eventToken", eventToken);
        params.put("token", token);
        return RequestBuilder.create()
                .setUrl("/api/user/security/report")
                .setParams(params)
                .executeWithProgress(Object.class);
    }
}
