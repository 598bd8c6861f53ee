/*
 * Wraps the user-account HTTP endpoints as RxJava Singles, one static method per endpoint, with no
 * state shared between calls. Each method collects its parameters, drops optional ones that are
 * null or empty, and hands them with a path to RequestBuilder, whose execute call yields a Single
 * typed by the given bean class. getExchangeLogs and getRelationshipLimit send a JSON string
 * through setJsonBody; every other method passes a HashMap through setParams. The paged lists take
 * a lastId cursor that is added only when non-null, so a null lastId sends no cursor at all.
 */
package app.account;

import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CoinLogsSum;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CouponInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.ExchangeLogsBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.LogsBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.MyChatPrice;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.TodayItemInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.WeChatBuLog;

import com.blankj.utilcode.util.StringUtils;

import java.util.HashMap;

import app.http.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;

/**
 * 账户
 */
public class AccountApi {

    /**
     * 兑换记录
     *
     * @param lastId   最后id
     * @param pageSize 显示条数
     */
    public static Single<ExchangeLogsBean> getExchangeLogs(Long lastId, int pageSize) {

        // The object is serialized with toString() for setJsonBody below, so these values travel
        // as a JSON body rather than as map parameters like the other calls.
        JSONObject jsonObject = new JSONObject();
        try {
            // With a null lastId the body holds only pageSize.
            if (lastId != null) {
                jsonObject.put("lastId", lastId);
            }
            // pageSize is a primitive int, so it is always present.
            jsonObject.put("pageSize", pageSize);
        } catch (JSONException je) {
            // A JSON error is handed back through Single.error instead of being thrown, so callers
            // see it on the returned Single.
            return Single.error(je);
        }
        return RequestBuilder.create().setUrl("/api/user/account/exchange_logs")
                .setJsonBody(jsonObject.toString())
                .execute(ExchangeLogsBean.class);
    }

    /**
     * 背包记录
     *
     * @param lastId 最后id
     */
    public static Single<LogsBean> getBagLogs(Long lastId) {
        // When lastId is null the map stays empty and the request still goes out with no
        // parameters.
        HashMap<String, Object> params = new HashMap<>();
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        return RequestBuilder.create().setUrl("/api/user/account/bag/logs")
                .setParams(params)
                .execute(LogsBean.class);
    }

    /**
     * 获取货币记录
     *
     * @param category  分区
     * @param startTime 开始日期
     * @param endTime   结束日期
     * @param lastId    上一次id
     * @param num       返回数量
     */
    public static Single<LogsBean> getLogs(int coinId, String category, String startTime, String endTime, Long lastId, Integer num) {
        // coinId is always sent; the other filters are optional.
        HashMap<String, Object> params = new HashMap<>();
        params.put("coinId", coinId);
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        // category is checked only for null, so an empty string is still sent, unlike the dates
        // below, which are skipped when StringUtils.isEmpty is true.
        if (category != null) {
            params.put("category", category);
        }
        // Each date is sent only when StringUtils.isEmpty is false, with its dashes stripped, so
        // "yyyy-MM-dd" goes out as "yyyyMMdd".
        if (!StringUtils.isEmpty(startTime)) {
            params.put("startTime", startTime.replace("-", ""));
        }
        if (!StringUtils.isEmpty(endTime)) {
            params.put("endTime", endTime.replace("-", ""));
        }
        // num is put without a null check, unlike lastId and category.
        params.put("num", num);
        return RequestBuilder.create().setUrl("/api/user/account/logs")
                .setParams(params)
                .execute(LogsBean.class);
    }

    /**
     * 查询免费聊设置
     *
     * @param userId 用户 id
     */

    public static Single<MyChatPrice> getFreeMsgInfo(final Long userId) {
        HashMap<String, Object> params = new HashMap<>();
        // userId is put without a null check.
        params.put("userId", userId);
        return RequestBuilder.create().setUrl("/api/user/account/free/msg/info")
                .setParams(params)
                .execute(MyChatPrice.class);
    }

    /**
     * 获取优惠券
     */
    public static Single<CouponInfo> getCoupons(Long uid) {
        HashMap<String, Object> params = new HashMap<>();
        // uid is the only parameter and is put without a null check.
        params.put("uid", uid);
        return RequestBuilder.create().setUrl("/api/user/account/coupon")
                .setParams(params)
                .execute(CouponInfo.class);
    }

    /**
     * 获取收支统计
     *
     * @param category  分区
     * @param coinId    货币
     * @param startTime 开始日期
     * @param endTime   结束日期
     */
    public static Single<CoinLogsSum> getCoinLogsSum(int coinId, String category, String startTime, String endTime) {
        // Uses the same coinId, category and date filters as getLogs but has no lastId or num, so
        // a total and a page list built from the same arguments use one filter.
        HashMap<String, Object> params = new HashMap<>();
        params.put("coinId", coinId);
        if (category != null) {
            params.put("category", category);
        }
        if (!StringUtils.isEmpty(startTime)) {
            params.put("startTime", startTime.replace("-", ""));
        }
        if (!StringUtils.isEmpty(endTime)) {
            params.put("endTime", endTime.replace("-", ""));
        }
        return RequestBuilder.create().setUrl("/api/user/account/logs/sum")
                .setParams(params)
                .execute(CoinLogsSum.class);
    }

    /**
     * 当日收益
     *
     * @param coinId 货币 id
     */
    public static Single<TodayItemInfo> getTodayItem(int coinId) {
        // coinId is the only parameter.
        HashMap<String, Object> params = new HashMap<>();
        params.put("coinId", coinId);
        return RequestBuilder.create().setUrl("/api/user/account/today")
                .setParams(params)
                .execute(TodayItemInfo.class);
    }

    /**
     * 微信购买记录
     */
    public static Single<WeChatBuLog> getWeChatBuyList(Long lastId) {
        // Paged like getBagLogs: an empty map when lastId is null.
        HashMap<String, Object> params = new HashMap<>();
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        return RequestBuilder.create().setUrl("/api/user/account/wechat/buy/list")
                .setParams(params)
                .execute(WeChatBuLog.class);
    }

    /**
     * 关系限制
     */
    public static Single<Boolean> getRelationshipLimit() {
        // The body is an empty JSON object, so this is a JSON-body request with no fields, and the
        // result is read as a Boolean.
        return RequestBuilder.create().setUrl("/api/user/account/relationship/limit")
                .setJsonBody(new JSONObject().toString())
                .execute(Boolean.class);
    }

}
