/*
 * Requests for the guess play feature. One request is scoped to a room through a parameter map,
 * and one takes no input; both return their parsed bean as a Single.
 */
package app.guess;

import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.LikeInfoBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class PlayGuessApi {

    /**
     * The room id is boxed as a Long under key "roomId".
     */
    public static Single<DetailBean> fetchDetail(long roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        return RequestBuilder.create()
                .setUrl("/api/lantaren/play_guess/detail")
                .setParams(params)
                .execute(DetailBean.class);
    }

    /**
     * Sends no parameters, so the reply does not depend on any room or user argument here.
     */
    public static Single<LikeInfoBean> fetchLikeInfo() {
        return RequestBuilder.create()
                .setUrl("/api/lantaren/play_guess/like_info")
                .execute(LikeInfoBean.class);
    }

}
