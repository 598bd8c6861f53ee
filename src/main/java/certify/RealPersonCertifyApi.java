package certify;

import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyStateBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.realpersoncertify.beans.IdBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.realpersoncertify.beans.VerifyBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

import result.ApiResult;

/**
 * Real-person (face) verification: a certify id for the face check, by face SDK or by manual
 * review, and the result check.
 */
public final class RealPersonCertifyApi {

    /**
     * The real-person state of the signed-in user.
     */
    public static Single<CertifyStateBean> fetchCertifyState() {
        return RequestBuilder.create()
                .setUrl("/api/user/real_person/state")
                .execute(CertifyStateBean.class);
    }

    /**
     * A certify id for a manual review under the given real name.
     */
    public static Single<IdBean> requestArtificialCertify(String realName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("realName", realName);
        return RequestBuilder.create()
                .setUrl("/api/user/real_person/artificial")
                .setParams(params)
                .execute(IdBean.class);
    }

    /**
     * A certify id for the face check; metaInfo is the face SDK's device info.
     */
    public static Single<IdBean> requestIdCertify(String metaInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("metaInfo", metaInfo);
        return RequestBuilder.create()
                .setUrl("/api/user/real_person/certify_id")
                .setParams(params)
                .execute(IdBean.class);
    }

    /**
     * Asks the server for the result of the face check of a certify id.
     */
    public static Single<ApiResult<VerifyBean>> verifyCertify(String certifyId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("certifyId", certifyId);
        return RequestBuilder.create()
                .setUrl("/api/user/real_person/verify")
                .setParams(params)
                .executeWithProgress(VerifyBean.class);
    }
}
