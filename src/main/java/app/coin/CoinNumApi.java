/*
 * Requests the coin-number record for one coin id, sending the id as the only parameter, and emits
 * the parsed CoinNumBean through a Single.
 */
package app.coin;

import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

public final class CoinNumApi {
    public static Single<CoinNumBean> getCoinNum(int coinId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("coinId", coinId);

        return RequestBuilder.create()
                .setUrl("/api/user/account/coinNum")
                .setParams(params)
                .execute(CoinNumBean.class);
    }
}
