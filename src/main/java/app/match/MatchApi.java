/*
 * Fetches voice room match data. For the log list, it first stores every user carried by the logs
 * in the local user store and only then passes the page on.
 */
package app.match;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.room.match.beans.LogsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.match.beans.OrderInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.store.UserManager;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class MatchApi {
    public static Single<OrderInfoBean> getMatchOrderInfo() {
        return RequestBuilder.create()
                .setUrl("/api/lantaren/match/order/info")
                .execute(OrderInfoBean.class);
    }

    public static Single<LogsBean> getMatchLogs(Long lastId, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        // A null lastId leaves the key out, so the request then carries only pageSize, which is
        // always sent.
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        params.put("pageSize", pageSize);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/match/logs")
                .setParams(params)
                .execute(LogsBean.class)
                .flatMap(logsBean -> {
                    if (logsBean.getLogs().length == 0) {
                        return Single.just(logsBean);
                    } else {
                        // Keying by user id drops duplicates, so a user who appears in three logs
                        // is saved once, as the copy from the last of those logs.
                        Map<Long, TUser> users = new HashMap<>();
                        for (LogsBean.LogBean log : logsBean.getLogs()) {
                            TUser user = log.getUser();
                            users.put(user.getUserId(), user);
                        }
                        // The same logsBean is emitted only after the save completes. A failed
                        // save is not caught here, so it fails the whole Single.
                        return UserManager.getInstance()
                                .saveUsersAsync(new ArrayList<>(users.values()))
                                .map(aBoolean -> logsBean);
                    }
                });
    }
}
