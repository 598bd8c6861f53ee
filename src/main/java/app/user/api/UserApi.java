/*
 * Wraps six user endpoints. Each method fills a HashMap of named parameters and hands it to
 * RequestBuilder through setParams, rather than building a JSON string body. Most calls use
 * execute and resolve to the result type itself, while reportGps and reportUser use
 * executeWithProgress and resolve to an ApiResult wrapping the bean.
 */
package app.user.api;

import com.evdarex.datacenter.http.modules.base.user.common.beans.DistanceBean;
import com.evdarex.datacenter.http.modules.base.user.common.beans.MQTTBean;
import com.evdarex.datacenter.http.modules.base.user.common.beans.ReportGPSBean;
import com.evdarex.datacenter.http.modules.base.user.common.beans.ReportUserBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserRemarkBean;

import java.util.HashMap;
import java.util.List;

import app.http.RequestBuilder;
import result.ApiResult;
import util.CommonUtil;
import io.reactivex.Single;

public final class UserApi
{
    public static Single<DistanceBean> getDistance(List<Long> userIds)
    {
        HashMap<String, Object> params = new HashMap<>();
        // The list is put into the map as a List object, and how it is encoded is left to
        // RequestBuilder.
        params.put("userIds", userIds);
        return RequestBuilder.create()
                .setUrl("/api/user/distance")
                .setParams(params)
                .execute(DistanceBean.class);
    }

    public static Single<MQTTBean> getMqtt(boolean flag)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("isOnline", flag);
        return RequestBuilder.create()
                .setUrl("/api/user/mqtt")
                .setParams(params)
                .execute(MQTTBean.class);
    }

    /**
     * The arguments come longitude first. Both are doubles, so a caller that passes them in
     * latitude, longitude order still compiles and sends swapped values.
     */
    public static Single<ApiResult<ReportGPSBean>> reportGps(double lon, double lat)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("longitude", lon);
        params.put("latitude", lat);
        return RequestBuilder.create()
                .setUrl("/api/user/reportGPS")
                .setParams(params)
                .executeWithProgress(ReportGPSBean.class);
    }

    public static Single<ApiResult<ReportUserBean>> reportUser(long receiverId, String title, String content, List<String> images)
    {
        HashMap<String, Object> params = new HashMap<>();
        // receiverId, the user being reported, is sent under the name userId.
        params.put("userId", receiverId);
        params.put("title", title);
        params.put("content", content);
        // images is optional: a null or empty list leaves the key out, and otherwise the list goes
        // through CommonUtil.formatList before being added.
        if (images != null && images.size() > 0)
        {
            params.put("images", CommonUtil.formatList(images));
        }
        return RequestBuilder.create()
                .setUrl("/api/user/reportUser")
                .setParams(params)
                .executeWithProgress(ReportUserBean.class);
    }

    public static Single<HashMap> updateRemark(long userId, String remark)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("remark", remark);
        // The reply is read into an untyped HashMap rather than a bean.
        return RequestBuilder.create()
                .setUrl("/api/user/remark/update")
                .setParams(params)
                .execute(HashMap.class);
    }

    public static Single<UserRemarkBean> getRemark(long userId)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return RequestBuilder.create()
                .setUrl("/api/user/remark")
                .setParams(params)
                .execute(UserRemarkBean.class);
    }
}
