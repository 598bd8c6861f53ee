// Stand-in for the carrier one-tap login SDK's TokenRet: the JSON result of a token request.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    public String code = "";
    public String msg = "";
    public String token = "";
    public String vendorName = "";

    public static TokenRet fromJson(String json) {
        TokenRet result = new TokenRet();
        try {
            JSONObject object = new JSONObject(json);
            result.code = object.optString("code");
            result.msg = object.optString("msg");
            result.token = object.optString("token");
            result.vendorName = object.optString("vendorName");
        } catch (JSONException | NullPointerException ignored) {
        }
        return result;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("token", token).put("vendorName", vendorName).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
