/*
 * Exposes three base endpoints as RxJava Singles built with RequestBuilder. The dictionary table
 * and the base config take no parameters, and phone verification sends a param map. In
 * verifyPhone, phone and packageName are always put, while captchaId, captchaCode and cfgKey go in
 * only when TextUtils.isEmpty reports them non-null and non-empty.
 */
package app.base;

import android.text.TextUtils;

import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.DicsBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;

import java.util.HashMap;

import app.http.RequestBuilder;
import io.reactivex.Single;

public class BaseApi {
    // 获取字典表
    public static Single<DicsBean> getDics() {
        return RequestBuilder.create()
                .setUrl("/api/base/dics")
                .execute(DicsBean.class);
    }

    // 获取基础配置
    public static Single<ConfigBean> getConfig() {
        return RequestBuilder.create()
                .setUrl("/api/base/config")
                .execute(ConfigBean.class);
    }

    // 手机验证
    public static Single<VerifyBean> verifyPhone(String packageName, String phone, String captchaId, String captchaCode, String cfgKey) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("packageName", packageName);
        // Example: captchaId null, captchaCode "1234" and cfgKey "" leave a map holding phone,
        // packageName and captchaCode only, so blank optional values are never sent.
        if (!TextUtils.isEmpty(captchaId)) {
            params.put("captchaId", captchaId);
        }
        if (!TextUtils.isEmpty(captchaCode)) {
            params.put("captchaCode", captchaCode);
        }
        if (!TextUtils.isEmpty(cfgKey)) {
            params.put("cfgKey", cfgKey);
        }
        return RequestBuilder.create()
                .setUrl("/api/base/verify")
                .setParams(params)
                .execute(VerifyBean.class);
    }

}
