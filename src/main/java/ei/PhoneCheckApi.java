package ei;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Checks the phone number given at sign-up against the signed-in account.
 */
public final class PhoneCheckApi {

    public static Single<ApiResult<Object>> check(String phone) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        return RequestBuilder.create()
                .setUrl("/api/user/mine/phone/check")
                .setParams(params)
                .executeWithProgress(Object.class);
    }
}
