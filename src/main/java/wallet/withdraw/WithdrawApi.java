/*
 * Builds two withdrawal requests with RequestBuilder, each sending an empty JSON object as its
 * body. One goes to the is_withdraw endpoint and is parsed into IsWithdrawBean; the other goes to
 * the state endpoint and is parsed into StateBean. Each returns the RxJava Single that execute
 * produces.
 */
package wallet.withdraw;

import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw.beans.IsWithdrawBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw.beans.StateBean;

import org.json.JSONObject;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class WithdrawApi {

    public static Single<IsWithdrawBean> checkWithdraw() {
        return RequestBuilder.create()
                .setUrl("/api/trans/withdraw/is_withdraw")
                .setJsonBody(new JSONObject().toString())
                .execute(IsWithdrawBean.class);
    }

    public static Single<StateBean> getWithdrawState() {
        return RequestBuilder.create()
                .setUrl("/api/trans/withdraw/state")
                .setJsonBody(new JSONObject().toString())
                .execute(StateBean.class);
    }
}
