/*
 * Fetches three paged family leaderboards, for charm, intimacy and wealth, from the server. Each
 * method puts familyId, pageNo and pageSize into a JSONObject, sends it as a JSON string body
 * through RequestBuilder to its own endpoint and returns a Single of that board's bean type. The
 * three differ only in path and result class. A JSONException while building the body is returned
 * as an already-failed Single instead of being thrown, so callers handle every error through the
 * Single.
 */
package app.family.api;

import com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.CharmBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.WealthBean;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.RequestBuilder;
import io.reactivex.Single;

public class FamilyRankApi {
    /**
     * 家族魅力排行榜
     */
    public static Single<CharmBean> getCharmRank(long familyId, int pageNo, int pageSize) {
        // pageNo and pageSize are sent as given, with no range check here, and the same holds for
        // the two methods below.
        JSONObject body = new JSONObject();
        try {
            body.put("familyId", familyId);
            body.put("pageNo", pageNo);
            body.put("pageSize", pageSize);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/family/rank/charm")
                .setJsonBody(body.toString())
                .execute(CharmBean.class);
    }

    /**
     * 家族亲密度排行榜
     */
    public static Single<IntimacyBean> getIntimacyRank(long familyId, int pageNo, int pageSize) {
        JSONObject body = new JSONObject();
        try {
            body.put("familyId", familyId);
            body.put("pageNo", pageNo);
            body.put("pageSize", pageSize);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/family/rank/intimacy")
                .setJsonBody(body.toString())
                .execute(IntimacyBean.class);
    }

    /**
     * 家族财富排行榜
     */
    public static Single<WealthBean> getWealthRank(long familyId, int pageNo, int pageSize) {
        JSONObject body = new JSONObject();
        try {
            body.put("familyId", familyId);
            body.put("pageNo", pageNo);
            body.put("pageSize", pageSize);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/family/rank/wealth")
                .setJsonBody(body.toString())
                .execute(WealthBean.class);
    }
}
