/*
 * Requests chat login info: one static call builds a RequestBuilder request for
 * /api/chat/loginInfo and returns a Single of LoginInfoBean.
 */
package chat;

import com.evdarex.datacenter.http.modules.business.im.iminfo.beans.LoginInfoBean;

import app.http.RequestBuilder;

import io.reactivex.Single;

public final class ChatApi {

    public static Single<LoginInfoBean> loginInfo() {
        return RequestBuilder.create()
                .setUrl("/api/chat/loginInfo")
                .execute(LoginInfoBean.class);
    }
}
