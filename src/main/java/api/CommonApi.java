package api;

import agreement.AgreementListBean;

import com.evdarex.datacenter.http.modules.base.base.common.beans.ActivateBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CloseStateBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.LoginParam;
import com.evdarex.datacenter.http.modules.base.base.common.beans.SmsTzBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.WxPriceBean;

import com.google.gson.Gson;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Common base data: SMS templates, agreements, account close state, WeChat prices, banners, the
 * image captcha and activation codes.
 */
public final class CommonApi {

    /**
     * Sends the SMS notice to the given user (the private chat's "notify by SMS"); the answer
     * carries the text that was sent.
     */
    public static Single<SmsTzBean> smsTemplate(Long userId) {
        HashMap<String, Object> params = new HashMap<>();
        if (userId != null) {
            params.put("userId", userId);
        }
        return RequestBuilder.create()
                .setUrl("/api/base/sms/template")
                .setParams(params)
                .execute(SmsTzBean.class);
    }

    /**
     * The SMS notice settings.
     */
    public static Single<SmsTzBean> smsSettings() {
        return RequestBuilder.create()
                .setUrl("/api/base/sms/settings")
                .execute(SmsTzBean.class);
    }

    /**
     * The list of agreements (user agreement, privacy policy and the rest).
     */
    public static Single<AgreementListBean> agreementList() {
        return RequestBuilder.create()
                .setUrl("/api/base/agreement/list")
                .execute(AgreementListBean.class);
    }

    /**
     * Whether the account that logs in with these details is closed or being closed.
     */
    public static Single<CloseStateBean> closeState(LoginParam param) {
        return RequestBuilder.create()
                .setUrl("/api/base/close_state")
                .setJsonBody(new Gson().toJson(param))
                .execute(CloseStateBean.class);
    }

    /**
     * The price levels of a WeChat contact.
     */
    public static Single<WxPriceBean> wxPrice() {
        return RequestBuilder.create()
                .setUrl("/api/base/wx_price")
                .execute(WxPriceBean.class);
    }

    /**
     * The banners of one ad place.
     */
    public static Single<BannersBean> banners(int adType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("adType", adType);
        return RequestBuilder.create()
                .setUrl("/api/base/banners")
                .setParams(params)
                .execute(BannersBean.class);
    }

    /**
     * A new image captcha, to be answered before an SMS code is sent.
     */
    public static Single<CaptchaBean> captcha() {
        return RequestBuilder.create()
                .setUrl("/api/base/captcha")
                .execute(CaptchaBean.class);
    }

    /**
     * One activation code.
     */
    public static Single<ApiResult<ActivateBean>> activate() {
        return RequestBuilder.create()
                .setUrl("/api/base/activate")
                .executeWithProgress(ActivateBean.class);
    }
}
