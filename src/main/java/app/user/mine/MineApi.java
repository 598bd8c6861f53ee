package app.user.mine;

import com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans.MaxChargeBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans.RatingBean;

import org.json.JSONObject;

import app.http.RequestBuilder;

import yn.q_2;

/**
 * Both queries post an empty JSON object, so the body is always "{}" and never absent.
 */
public class MineApi {

    /**
     * 查询自己最大充值信息
     */
    public static q_2<MaxChargeBean> getMaxCharge() {
        return RequestBuilder.create()
                .setUrl("/api/user/mine/max_charge")
                .setJsonBody(new JSONObject().toString())
                .execute(MaxChargeBean.class);
    }


    /**
     * 获取自己的段位
     */
    public static q_2<RatingBean> getRating() {
        return RequestBuilder.create()
                .setUrl("/api/user/mine/rating")
                .setJsonBody(new JSONObject().toString())
                .execute(RatingBean.class);
    }
}
