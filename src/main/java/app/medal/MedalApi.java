/*
 * Requests the medal catalogue and the medals one user owns, sending JSON bodies through
 * RequestBuilder and returning Singles of the parsed beans.
 */
package app.medal;

import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.OwnedBean;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class MedalApi {
    public static Single<ConfigBean> getMedalConfig() {
        // Nothing is put into the object, so the body sent is the empty object {}, and unlike
        // getOwnedMedals no JSONException can arise.
        JSONObject bodyObject = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/user/medal/config")
                .setJsonBody(bodyObject.toString())
                .execute(ConfigBean.class);
    }

    /**
     * A JSONException while building the body goes to Single.error, and no request is sent.
     */
    public static Single<OwnedBean> getOwnedMedals(long userId) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("userId", userId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/medal/owned")
                .setJsonBody(bodyObject.toString())
                .execute(OwnedBean.class);
    }
}
