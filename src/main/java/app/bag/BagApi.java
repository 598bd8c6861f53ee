/*
 * Wraps the bag item-count request: the given item ids go into a parameter map under "itemIds",
 * and RequestBuilder returns the reply parsed as ItemsNumBean inside a Single.
 */
package app.bag;

import com.evdarex.datacenter.http.modules.base.user.bags.beans.ItemsNumBean;

import java.util.HashMap;
import java.util.List;

import app.http.RequestBuilder;

import io.reactivex.Single;

public final class BagApi {

    /**
     * The list is placed in the map as is, so an empty or null list is sent in that form.
     */
    public static Single<ItemsNumBean> fetchItemsNum(List<Long> itemIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemIds", itemIds);
        return RequestBuilder.create()
                .setUrl("/api/user/bag/itemNum")
                .setParams(params)
                .execute(ItemsNumBean.class);
    }

}
