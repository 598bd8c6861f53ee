package api.visit;

import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.NewVisitorsBean;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * Visitors of the signed-in user's profile.
 */
public final class VisitApi {

    /**
     * How many visitors came since the count was last reset.
     */
    public static Single<NewVisitorsBean> getNewVisitors() {
        return RequestBuilder.create()
                .setUrl("/api/user/visit/new_num")
                .execute(NewVisitorsBean.class);
    }
}
