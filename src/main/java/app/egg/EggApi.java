/*
 * Wraps the egg endpoints as RxJava Singles built with RequestBuilder, each putting its arguments
 * into a parameter map under the server's keys. The two log queries add a second step after the
 * response. Every user attached to a log entry is collected, de-duplicated by user id and saved
 * through UserManager. Only once that save completes does the Single emit the original response
 * bean. The config and smash calls return the parsed bean directly, with no follow-up step.
 */
package app.egg;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.room.egg.beans.AllLogsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.egg.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.room.egg.beans.LogsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.egg.beans.SmashBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.store.UserManager;

import app.http.RequestBuilder;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class EggApi {

    public static Single<AllLogsBean> getAllLogs(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/egg/all/logs")
                .setParams(params)
                .execute(AllLogsBean.class)
                .flatMap(bean -> EggApi.loadAllLogsUsers(bean));
    }

    /**
     * Emits the bean at once when there are no logs. Otherwise the map keyed by user id keeps one
     * user per id, with the last entry winning, so logs by users 7, 7 and 9 save two users.
     */
    public static SingleSource loadAllLogsUsers(final AllLogsBean bean) throws Exception {
        if (bean.getLogs().length == 0) {
            return Single.just(bean);
        }
        Map<Long, TUser> userMap = new HashMap<>();
        for (AllLogsBean.LogBean log : bean.getLogs()) {
            TUser user = log.getUser();
            userMap.put(user.getUserId(), user);
        }
        return UserManager.getInstance().saveUsersAsync(new ArrayList<>(userMap.values()))
                .map(flag -> EggApi.attachAllLogs(bean, flag));
    }

    /**
     * Returns the bean unchanged and ignores the save flag, so the chain's result is the response
     * itself once saving has finished.
     */
    public static AllLogsBean attachAllLogs(AllLogsBean bean, Boolean flag) throws Exception {
        return bean;
    }

    public static Single<LogsBean> getLogs(long roomId, Long lastId, int pageSize, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        // A null lastId leaves the key out of the request entirely rather than sending a null
        // value.
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        params.put("pageSize", pageSize);
        params.put("type", type);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/egg/logs")
                .setParams(params)
                .execute(LogsBean.class)
                .flatMap(bean -> loadLogUsers(bean));
    }

    /**
     * Same de-duplicate-and-save step as loadAllLogsUsers, applied to the room-scoped LogsBean.
     */
    public static SingleSource loadLogUsers(final LogsBean bean) throws Exception {
        if (bean.getLogs().length == 0) {
            return Single.just(bean);
        }
        Map<Long, TUser> userMap = new HashMap<>();
        for (LogsBean.LogBean log : bean.getLogs()) {
            TUser user = log.getUser();
            userMap.put(user.getUserId(), user);
        }
        return UserManager.getInstance().saveUsersAsync(new ArrayList<>(userMap.values()))
                .map(flag -> EggApi.attachLogs(bean, flag));
    }

    public static LogsBean attachLogs(LogsBean bean, Boolean flag) throws Exception {
        return bean;
    }

    public static Single<ConfigBean> getEggConfig(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/egg/config")
                .setParams(params)
                .execute(ConfigBean.class);
    }

    public static Single<SmashBean> smashEgg(long roomId, int num, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("num", num);
        params.put("type", type);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/egg/smash")
                .setParams(params)
                .execute(SmashBean.class);
    }
}
