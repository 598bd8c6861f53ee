package app.music;

import com.evdarex.datacenter.http.modules.base.user.music.beans.ListBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * The music list of the rooms.
 */
public final class MusicApi {

    /**
     * A page of the music list. A null lastId asks for the first page.
     */
    public static Single<ListBean> listMusics(Long lastId, int pageSize) {
        HashMap<String, Object> params = new HashMap<>();
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        params.put("pageSize", pageSize);
        return RequestBuilder.create()
                .setUrl("/api/user/music/list")
                .setParams(params)
                .execute(ListBean.class);
    }
}
