/*
 * Wraps each user setting endpoint in a RequestBuilder call that returns an RxJava Single. The
 * four getters send no parameters and parse the answer straight into their own bean. The sound and
 * vibrate switches share update, which sends a single enabled flag and uses executeWithProgress,
 * so their result comes wrapped in ApiResult with an Object payload.
 */
package api;

import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ShowLevelInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ShowMedalInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ShowPositionBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Settings of the signed-in user: notification sound and vibration, and what the profile shows.
 */
public final class UserSettingsApi {

    public static Single<InfoBean> getInfo() {
        return RequestBuilder.create()
                .setUrl("/api/user/setting/info")
                .execute(InfoBean.class);
    }

    public static Single<ShowMedalInfoBean> getShowMedalInfo() {
        return RequestBuilder.create()
                .setUrl("/api/user/setting/show_medal")
                .execute(ShowMedalInfoBean.class);
    }

    public static Single<ShowLevelInfoBean> getShowLevelInfo() {
        return RequestBuilder.create()
                .setUrl("/api/user/setting/show_level")
                .execute(ShowLevelInfoBean.class);
    }

    public static Single<ShowPositionBean> getShowPosition() {
        return RequestBuilder.create()
                .setUrl("/api/user/setting/show_position")
                .execute(ShowPositionBean.class);
    }

    /**
     * The flag is sent as it stands; the switch's new state comes back only through the ApiResult.
     */
    public static Single<ApiResult<Object>> updateSoundEnabled(boolean enabled) {
        return update("/api/user/setting/sound", enabled);
    }

    public static Single<ApiResult<Object>> updateVibrateEnabled(boolean enabled) {
        return update("/api/user/setting/vibrate", enabled);
    }

    /**
     * Both switches go through here, so the parameter is named enabled for sound and for vibrate
     * alike; only the URL differs.
     */
    private static Single<ApiResult<Object>> update(String url, boolean enabled) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("enabled", enabled);
        return RequestBuilder.create()
                .setUrl(url)
                .setParams(params)
                .executeWithProgress(Object.class);
    }
}
