/*
 * Two requests for the current user's own data, each returning a Single of its bean through
 * RequestBuilder.execute. Neither request takes an argument: each sends a JSON body that is the
 * empty object {}, so only the URL tells the two calls apart.
 */
package app.user.mine;

import com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans.MaxChargeBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans.RatingBean;

import org.json.JSONObject;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class MineApi {

    /**
     * 查询自己最大充值信息
     */
    public static Single<MaxChargeBean> getMaxCharge() {
        return RequestBuilder.create()
                .setUrl("/api/user/mine/max_charge")
                .setJsonBody(new JSONObject().toString())
                .execute(MaxChargeBean.class);
    }


    /**
     * 获取自己的段位
     */
    public static Single<RatingBean> getRating() {
        return RequestBuilder.create()
                .setUrl("/api/user/mine/rating")
                .setJsonBody(new JSONObject().toString())
                .execute(RatingBean.class);
    }
}
