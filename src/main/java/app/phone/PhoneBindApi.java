package app.phone;

import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BindPhoneState;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * Whether the signed-in account has a phone number bound.
 */
public final class PhoneBindApi {

    public static Single<BindPhoneState> fetchState() {
        return RequestBuilder.create()
                .setUrl("/api/user/mine/phone/bind_state")
                .execute(BindPhoneState.class);
    }
}
