/*
 * Requests one page of the tone list at the user tone list path, paged by the id of the last item
 * already held and by a page size.
 */
package app.tone;

import com.evdarex.datacenter.http.modules.base.user.tone.bean.ListBean;

import java.util.HashMap;

import app.http.RequestBuilder;

import io.reactivex.Single;

public class ToneListApi {

    public static Single<ListBean> getToneList(Long lastId, int page_size) {
        HashMap<String, Object> params = new HashMap<>();
        // A null lastId leaves the key out entirely, so a request with no cursor sends only
        // pageSize.
        if (lastId != null) {
            params.put("lastId", lastId);
        }
        params.put("pageSize", page_size);
        return RequestBuilder.create()
                .setUrl("/api/user/tone/list")
                .setParams(params)
                .execute(ListBean.class);
    }
}
