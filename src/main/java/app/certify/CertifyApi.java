package app.certify;

import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyStateBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyTypeBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.IDBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.VerifyBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Real-name (ID card) certification: the certification types, the own state, the ID card
 * submission that returns a face-check certify id, and the result check after the face check.
 */
public final class CertifyApi {

    /**
     * The certification types under a parent type (null for the top level).
     */
    public static Single<CertifyTypeBean> getCertifyTypes(Integer pid) {
        HashMap<String, Object> params = new HashMap<>();
        if (pid != null) {
            params.put("pid", pid);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/certify/types")
                .setParams(params)
                .execute(CertifyTypeBean.class);
    }

    /**
     * The certification state of the signed-in user.
     */
    public static Single<CertifyStateBean> getCertifyState() {
        return RequestBuilder.create()
                .setUrl("/api/user/certify/state")
                .execute(CertifyStateBean.class);
    }

    /**
     * Submits the ID card details; metaInfo is the face SDK's device info, null when no face check
     * follows.
     */
    public static Single<IDBean> submitIdCard(String metaInfo, String realName, String mobile, String smsCode, String idNumber) {
        HashMap<String, Object> params = new HashMap<>();
        if (metaInfo != null) {
            params.put("metaInfo", metaInfo);
        }
        params.put("realName", realName);
        params.put("mobile", mobile);
        // The ID photos are left out on the automatic path, which hides them.
        if (smsCode != null) {
            params.put("smsCode", smsCode);
        }
        if (idNumber != null) {
            params.put("idNumber", idNumber);
        }
        return RequestBuilder.create()
                .setUrl("/api/user/certify/submit")
                .setParams(params)
                .execute(IDBean.class);
    }

    /**
     * Asks the server for the result of the face check of a certify id.
     */
    public static Single<ApiResult<VerifyBean>> verifyCertify(String certifyId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("certifyId", certifyId);
        return RequestBuilder.create()
                .setUrl("/api/user/certify/verify")
                .setParams(params)
                .executeWithProgress(VerifyBean.class);
    }
}
