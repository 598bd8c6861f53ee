/*
 * Wraps the hall endpoints: each method builds a request through RequestBuilder, with either a
 * parameter map or a JSON string body, and returns a Single of the parsed bean. The three user
 * lists (nearby, newcomer, recommend) share the same optional filters and add one step: once the
 * response arrives, the users inside it are saved through UserManager, and only then is the
 * original bean emitted. A failed request or a failed save ends the Single with an error instead.
 */
package app.hall;

import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftBagBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftShopBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.InteractionStatusBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.NearbyBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.NewComerBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.RecommendBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.UnPurchaseDiscountDeadlineBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.evdarex.datacenter.db.entity.TUser;

import org.json.JSONException;
import org.json.JSONObject;

import app.store.UserManager;

import app.http.RequestBuilder;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class HallApi {
    /**
     * Sends no parameters; the config bean is emitted as parsed from the response.
     */
    public static Single<ConfigBean> getHallConfig() {
        return RequestBuilder.create()
                .setUrl("/api/hall/config")
                .execute(ConfigBean.class);
    }

    /**
     * Sends user, gift, count and type as parameters; getGiftShop below sends the same four to the
     * shop endpoint instead of the bag endpoint.
     */
    public static Single<GiftBagBean> getGiftBag(long userId, long giftId, int num, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("giftId", giftId);
        params.put("num", num);
        params.put("type", type);
        return RequestBuilder.create()
                .setUrl("/api/hall/gift/bag")
                .setParams(params)
                .execute(GiftBagBean.class);
    }

    public static Single<GiftShopBean> getGiftShop(long userId, long giftId, int num, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("giftId", giftId);
        params.put("num", num);
        params.put("type", type);
        return RequestBuilder.create()
                .setUrl("/api/hall/gift/shop")
                .setParams(params)
                .execute(GiftShopBean.class);
    }

    /**
     * Unlike the gift calls, this one sends userId inside a JSON string body rather than the
     * parameter map.
     */
    public static Single<InteractionStatusBean> getInteractionStatus (long userId) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
        } catch (JSONException e) {
            // A JSONException is not thrown to the caller; it is handed to Single.error and
            // returned.
            return Single.error(e);
        }
        return RequestBuilder.create()
                .setUrl("/api/hall/user/interaction_status")
                .setJsonBody(json.toString())
                .execute(InteractionStatusBean.class);
    }

    /**
     * Filters passed as null are left out of the request rather than sent as null, while gender,
     * page index and page size are always sent. pageIndex goes out under the name pageNo.
     */
    public static Single<NearbyBean> getNearbyList(int gender,
                                            Boolean isCertified,
                                            Integer minAge, Integer maxAge,
                                            String province, String city,
                                            int pageIndex, int pageSize,
                                            Boolean isRealPerson) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gender", gender);
        if (isCertified != null) {
            params.put("isCertified", isCertified);
        }
        if (minAge != null) {
            params.put("minAge", minAge);
        }
        if (maxAge != null) {
            params.put("maxAge", maxAge);
        }
        if (province != null) {
            params.put("province", province);
        }
        if (city != null) {
            params.put("city", city);
        }
        if (isRealPerson != null) {
            params.put("isRealPerson", isRealPerson);
        }
        params.put("pageNo", pageIndex);
        params.put("pageSize", pageSize);
        // flatMap holds back the bean until the users it carries have been saved.
        return RequestBuilder.create()
                .setUrl("/api/hall/user/nearby")
                .setParams(params)
                .execute(NearbyBean.class)
                .flatMap(HallApi::getNearbyUsers);
    }

    /**
     * Collects the TUser of each entry in order, e.g. three entries give a list of three users,
     * and saves them in one asynchronous call; the save's result is then mapped back to the same
     * bean. An empty users array saves an empty list, while a null array throws here, which
     * flatMap turns into an error of the returned Single.
     */
    public static SingleSource getNearbyUsers(NearbyBean nearby) throws Exception {
        List<TUser> users = new ArrayList<>(nearby.getUsers().length);
        for (NearbyBean.UserBean user : nearby.getUsers()) {
            users.add(user.getUser());
        }
        return UserManager
                .getInstance()
                .saveUsersAsync(users)
                .map(it -> keepNearbyBean(nearby, it));
    }

    /**
     * Ignores the save flag, so a save that emits false still yields the bean; only a save error
     * stops it.
     */
    public static NearbyBean keepNearbyBean(NearbyBean nearby, Boolean it) throws Exception {
        return nearby;
    }

    /**
     * Builds the same optional filters and pageNo naming as getNearbyList, sent to the newcomer
     * endpoint.
     */
    public static Single<NewComerBean> getNewComerList(int gender,
                                          Boolean isCertified,
                                          Integer minAge, Integer maxAge,
                                          String province, String city,
                                          int pageIndex, int pageSize,
                                          Boolean isRealPerson) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gender", gender);
        if (isCertified != null) {
            params.put("isCertified", isCertified);
        }
        if (minAge != null) {
            params.put("minAge", minAge);
        }
        if (maxAge != null) {
            params.put("maxAge", maxAge);
        }
        if (province != null) {
            params.put("province", province);
        }
        if (city != null) {
            params.put("city", city);
        }
        if (isRealPerson != null) {
            params.put("isRealPerson", isRealPerson);
        }
        params.put("pageNo", pageIndex);
        params.put("pageSize", pageSize);
        return RequestBuilder.create()
                .setUrl("/api/hall/user/newcomer")
                .setParams(params)
                .execute(NewComerBean.class)
                .flatMap(HallApi::getNewComerUsers);
    }

    /**
     * Runs the same save-then-emit step as getNearbyUsers, for the newcomer entries.
     */
    public static SingleSource getNewComerUsers(NewComerBean newcomer) throws Exception {
        List<TUser> users = new ArrayList<>(newcomer.getUsers().length);
        for (NewComerBean.UserBean user : newcomer.getUsers()) {
            users.add(user.getUser());
        }
        return UserManager
                .getInstance()
                .saveUsersAsync(users)
                .map(it -> keepNewComerBean(newcomer, it));
    }

    /**
     * Returns the bean unchanged; the save flag plays no part.
     */
    public static NewComerBean keepNewComerBean(NewComerBean newcomer, Boolean it) throws Exception {
        return newcomer;
    }

    /**
     * Builds the same optional filters and pageNo naming as getNearbyList, sent to the recommend
     * endpoint.
     */
    public static Single<RecommendBean> getRecommendList(int gender,
                                                  Boolean isCertified,
                                                  Integer minAge, Integer maxAge,
                                                  String province, String city,
                                                  int pageIndex, int pageSize,
                                                  Boolean isRealPerson) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("gender", gender);
        if (isCertified != null) {
            params.put("isCertified", isCertified);
        }
        if (minAge != null) {
            params.put("minAge", minAge);
        }
        if (maxAge != null) {
            params.put("maxAge", maxAge);
        }
        if (province != null) {
            params.put("province", province);
        }
        if (city != null) {
            params.put("city", city);
        }
        if (isRealPerson != null) {
            params.put("isRealPerson", isRealPerson);
        }
        params.put("pageNo", pageIndex);
        params.put("pageSize", pageSize);
        return RequestBuilder.create()
                .setUrl("/api/hall/user/recommend")
                .setParams(params)
                .execute(RecommendBean.class)
                .flatMap(HallApi::getRecommendUsers);
    }

    /**
     * Runs the same save-then-emit step as getNearbyUsers, for the recommended entries.
     */
    public static SingleSource getRecommendUsers(RecommendBean recommend) throws Exception {
        List<TUser> users = new ArrayList<>(recommend.getUsers().length);
        for (RecommendBean.UserBean user : recommend.getUsers()) {
            users.add(user.getUser());
        }
        return UserManager
                .getInstance()
                .saveUsersAsync(users)
                .map(it -> keepRecommendBean(recommend, it));
    }

    /**
     * Returns the bean unchanged; the save flag plays no part.
     */
    public static RecommendBean keepRecommendBean(RecommendBean recommend, Boolean it) throws Exception {
        return recommend;
    }

    /**
     * Posts an empty JSON object as the body, so no arguments reach the endpoint.
     */
    public static Single<UnPurchaseDiscountDeadlineBean> getUnPurchaseDiscountDeadline() {
        JSONObject params = new JSONObject();
        return RequestBuilder.create()
                .setUrl("/api/hall/un_purchase/discount/deadline")
                .setJsonBody(params.toString())
                .execute(UnPurchaseDiscountDeadlineBean.class);
    }
}
