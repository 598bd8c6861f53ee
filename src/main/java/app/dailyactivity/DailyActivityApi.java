/*
 * Two requests for the daily activity register endpoints. Each sets only a URL on a new
 * RequestBuilder and parses the reply into its own bean type, returned as a Single.
 */
package app.dailyactivity;

import com.evdarex.datacenter.http.modules.business.moliao.hall.dailyactivity.beans.RegisterAwardBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.dailyactivity.beans.RegisterInfoV2Bean;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class DailyActivityApi {

    /**
     * No parameters are set, so the URL alone identifies this call.
     */
    public static Single<RegisterAwardBean> fetchAward() {
        return RequestBuilder.create()
                .setUrl("/api/hall/daily_activity/register/award")
                .execute(RegisterAwardBean.class);
    }

    /**
     * Follows the same pattern as fetchAward, but parses the reply into the second-version info
     * bean.
     */
    public static Single<RegisterInfoV2Bean> fetchInfoV2() {
        return RequestBuilder.create()
                .setUrl("/api/hall/daily_activity/register/info_v2")
                .execute(RegisterInfoV2Bean.class);
    }

}
