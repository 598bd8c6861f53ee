package chat;

import com.evdarex.datacenter.http.modules.business.im.iminfo.beans.LoginInfoBean;

import app.http.RequestBuilder;

import yn.q_2;

/**
 * Only the URL is set; no parameters or body are sent with this request.
 */
public final class ChatApi {

    public static q_2<LoginInfoBean> loginInfo() {
        return RequestBuilder.create()
                .setUrl("/api/chat/loginInfo")
                .execute(LoginInfoBean.class);
    }
}
