package recharge;

import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.beans.HammerBean;

import app.http.RequestBuilder;

import yn.q_2;

public class HammerCharge {
    /**
     * Fetches the hammer charge data; no request parameters are sent.
     */
    public static q_2<HammerBean> fetchHammerCharge() {
        return RequestBuilder.create()
                .setUrl("/api/trans/charge/hammer")
                .execute(HammerBean.class);
    }
}
