/*
 * Holds a lazily created shared instance that sets up the phone number auth SDK and tracks whether
 * it can be used. initAuthSdk registers the token listener, passes the auth info and runs the
 * environment check. Listener results then either accelerate the login page or switch enabled off.
 */
package login;

import com.blankj.utilcode.util.Utils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

public class OneKeyLoginManager {
    public static OneKeyLoginManager instance;

    public PhoneNumberAuthHelper authHelper;

    public static OneKeyLoginManager getInstance() {
        if (null == instance) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    public void initAuthSdk(String authInfo) {
        authHelper = PhoneNumberAuthHelper.getInstance(Utils.getApp(), new TokenResultListener() {
            @Override
            public void onTokenSuccess(String resultJson) {
                try {

                    TokenRet tokenRet = TokenRet.fromJson(resultJson);
                    // A success triggers accelerateLoginPage only when its TokenRet code equals
                    // this string; any other code does nothing.
                    if ("600024".equals(
                            tokenRet.getCode())) {
                        // 加速获取登录页面
                        authHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
                            @Override
                            public void onTokenSuccess(String vendor) {
                                //加速拉起页面成功
                            }

                            @Override
                            public void onTokenFailed(String vendor, String result) {
                                // 加速拉起页面失败
                            }
                        });
                    }
                } catch (Exception e) {
                    // Parse or call errors are printed and swallowed, so enabled keeps its value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String result) {
                // Once this sets enabled to false, nothing in this class sets it back to true.
                enabled = false;
            }
        });
        authHelper.setAuthSDKInfo(authInfo);
        authHelper.checkEnvAvailable(2);
    }

    /**
     * Starts true, so getEnabled reports true until a token failure arrives.
     */
    public boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }
}
