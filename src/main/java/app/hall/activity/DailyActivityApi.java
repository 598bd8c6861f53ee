package app.hall.activity;

import com.evdarex.datacenter.http.modules.business.voice.hall.dailyactivity.beans.GiftSaleBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.dailyactivity.beans.GiftSaleInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.dailyactivity.beans.GiftSaleParamBean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import result.ApiResult;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class DailyActivityApi {
    /**
     * 提交礼包购买
     *
     * @param gifts 数组
     * @return 购买结果
     */
    public static Single<ApiResult<GiftSaleBean>> submitGiftSale(List<GiftSaleParamBean> gifts){
        HashMap<String, Object> params = new HashMap<>();
        // The whole list goes through Gson().r and travels as the single "gifts" parameter, not as
        // one entry per gift.
        params.put("gifts", new Gson().toJson(gifts));

        // Only this call uses executeWithProgress; the info query below uses plain execute.
        return RequestBuilder.create().setUrl("/api/hall/daily_activity/gift_sale")
                .setParams(params)
                .executeWithProgress(GiftSaleBean.class);
    }

    /**
     * 获取礼包信息
     */
    public static Single<GiftSaleInfoBean> getGiftSaleInfo(){
        return RequestBuilder.create().setUrl("/api/hall/daily_activity/gift_sale/info")
                .execute(GiftSaleInfoBean.class);
    }
}
