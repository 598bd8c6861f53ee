/*
 * HTTP wrappers for user extended info, intimacy and role, all built through RequestBuilder.
 * getUserExtend also stores each returned user's extended info locally before emitting the bean,
 * and a storage failure does not fail the call. The modify calls use executeWithProgress and
 * return an ApiResult, while the queries return the bean directly.
 */
package app.user.extend;

import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.ExtendBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.ExtendModifyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.ExtendModifyTagBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.TypeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import java.util.Map;

import result.ApiResult;

import org.json.JSONArray;

import app.store.UserExtendInfoManager;

import app.http.RequestBuilder;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class UserExtendApi {

    /** 批量查询用户扩展信息
     * @param ids 用户id集合
     */
    public static Single<ExtendBean> getUserExtend(List<Long> ids) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", ids);
        return RequestBuilder.create()
                .setUrl("/api/user/info/extend")
                .setParams(params)
                .execute(ExtendBean.class)
                .flatMap(UserExtendApi::toExtendList);
    }

    /** 修改用户扩展信息
     * @param hometown 家乡(可选，为空时不会修改)
     * @param selectedDicIds 分类（可选，为空时不会修改）
     */
    public static Single<ApiResult<ExtendModifyBean>> modifyExtend(String hometown, List<Long> selectedDicIds) {
        Map<String, Object> params = new HashMap<>();
        // Only null is checked, so an empty string or an empty list is still sent.
        if (hometown != null) {
            params.put("hometown", hometown);
        }
        if (selectedDicIds != null) {
            params.put("dicIds", selectedDicIds);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/info/extend/modify")
                .setParams(params)
                .executeWithProgress(ExtendModifyBean.class);
    }

    /** 修改用户扩展标签
     * @param tags 用户选择的标签列表
     */
    public static Single<ApiResult<ExtendModifyTagBean>> modifyExtendTags(List<String> tags) {
        // The body is a bare JSON array such as ["a","b"]; an empty list sends "[]", and a null
        // list throws a NullPointerException in the loop.
        JSONArray jsonArray = new JSONArray();
        for (String tag : tags) {
            jsonArray.put(tag);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/info/extend/modify_tag")
                .setJsonBody(jsonArray.toString())
                .executeWithProgress(ExtendModifyTagBean.class);
    }

    /** 查询好友亲密度
     * @param userIds 要查询的亲密度的用户id集合
     */
    public static Single<IntimacyBean> getIntimacy(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return RequestBuilder.create()
                .setUrl("/api/user/info/intimacy")
                .setParams(params)
                .execute(IntimacyBean.class);
    }

    /** 查询用户角色
     * @param userIds 用户id集合
     */
    public static Single<TypeBean> getUserType(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return RequestBuilder.create()
                .setUrl("/api/user/info/type")
                .setParams(params)
                .execute(TypeBean.class);
    }

    public static SingleSource toExtendList(ExtendBean bean) throws Exception {
        // With no users, the bean is emitted at once and nothing is stored.
        if (bean.getUsers().length == 0) {
            return Single.just(bean);
        }

        // Collects the toExtendInfo results for saveExtendInfosAsync.
        List<TUserExtendInfo> infos = new ArrayList<>();
        for (ExtendBean.UserBean user : bean.getUsers()) {
            infos.add(user.toExtendInfo());
        }
        // Emits the original bean only after the save finishes.
        return UserExtendInfoManager.getInstance()
                .saveExtendInfosAsync(infos)
                .onErrorReturn(UserExtendApi::ignoreError)
                .map(aBoolean -> UserExtendApi.keepBean(bean, aBoolean));
    }

    public static ExtendBean keepBean(ExtendBean bean, Boolean aBoolean) throws Exception{
        return bean;
    }

    /**
     * Turns any save error into true, so the emitted bean is unaffected by storage problems.
     */
    public static Boolean ignoreError(Throwable throwable) throws Exception{
        return true;
    }
}
