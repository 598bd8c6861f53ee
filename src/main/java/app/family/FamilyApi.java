package app.family;

import com.google.gson.Gson;

import java.util.List;

import app.http.RequestBuilder;

import io.reactivex.Single;

/**
 * The family that each user belongs to.
 */
public final class FamilyApi {

    /**
     * The family ids of the given users; users in no family are left out of the answer.
     */
    public static Single<FamilyIdsBean> fetchFamilyIds(List<Long> userIds) {
        return RequestBuilder.create()
                .setUrl("/api/family/user/ids")
                .setJsonBody(new Gson().toJson(userIds))
                .execute(FamilyIdsBean.class);
    }

    /**
     * Answer of fetchFamilyIds: {"users":[{"userId":1,"familyId":2}]}.
     */
    public static class FamilyIdsBean {
        public List<UserFamily> users;

        public List<UserFamily> getUsers() {
            return users;
        }
    }

    public static class UserFamily {
        public long userId;
        public long familyId;

        public long getFamilyId() {
            return familyId;
        }
    }
}
