/*
 * Requests the hammer charge data from its transaction endpoint and emits the response, parsed as
 * HammerBean, through a Single.
 */
package recharge;

import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.beans.HammerBean;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class HammerCharge {
    public static Single<HammerBean> fetchHammerCharge() {
        return RequestBuilder.create()
                .setUrl("/api/trans/charge/hammer")
                .execute(HammerBean.class);
    }
}
