package qf;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import app.common.CacheKeys;
import app.store.SelfInfoManager;
import io.reactivex.Single;

/**
 * Logs the current user in to and out of the IM service, as Singles that the login and logout
 * chains of app.user2.LoginManager wait for. The IM signature is the user's API token.
 */
public class ObservableHub {

    public static volatile ObservableHub instance;

    public static ObservableHub getInstance() {
        if (instance == null) {
            synchronized (ObservableHub.class) {
                if (instance == null) {
                    instance = new ObservableHub();
                }
            }
        }
        return instance;
    }

    /**
     * Emits true once the IM login of the user succeeds; fails with the IM error otherwise. The IM
     * id is the user's code (platform code + user id), as the conversation ids name the user.
     */
    public Single<Boolean> login(String userId) {
        return Single.create(emitter -> V2TIMManager.getInstance().login(CacheKeys.buildUserCode(Long.parseLong(userId)),
                SelfInfoManager.getInstance().getToken(), new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        emitter.onSuccess(true);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        emitter.tryOnError(new Exception("IM login failed: " + code + " " + desc));
                    }
                }));
    }

    /**
     * Emits true when the IM session has ended. A failed IM logout still emits true, so the local
     * logout goes on.
     */
    public Single<Boolean> logout() {
        return Single.create(emitter -> V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                emitter.onSuccess(true);
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onSuccess(true);
            }
        }));
    }
}
