package app.online;

import com.evdarex.datacenter.http.modules.base.online.common.beans.StateBean;

import com.google.gson.Gson;

import java.util.List;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * Online states of users.
 */
public final class UserInfoApi {

    /**
     * The online state of each of the given users.
     */
    public static Single<StateBean> fetchOnlineStates(List<Long> userIds) {
        return RequestBuilder.create()
                .setUrl("/api/online/states")
                .setJsonBody(new Gson().toJson(userIds))
                .execute(StateBean.class);
    }
}
