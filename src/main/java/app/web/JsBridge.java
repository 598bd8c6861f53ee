/*
 * Lets a page in a WebView call four native actions from JavaScript and get answers back by
 * callback id. Each exposed method passes a page condition, the raw params string and a
 * NativeHandler to runAsync, which runs dispatchCall through DeviceUtils.execute. dispatchCall
 * goes ahead only if the WebView's current URL is the same file as a configured URL. It then reads
 * an optional callbackId from the params JSON and calls the handler. The handler chain ends in a
 * static fetch or open method, whose outcome dispatchResult sends to a success or error function
 * on the page's hybrid object.
 */
package app.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.ui.common.web.GetLoginUserBean;
import com.evdarex.sliao.util.UserSession;

import utils.DeviceUtils;

import resource.EggModule;

import json.JsonParser;

import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.ConfigManager;
import app.user2.SelfRepository;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript与Android的桥接
 */
public class JsBridge {

    /**
     * The view whose URL gates each call and into which replies are evaluated.
     */
    public final WebView webView;

    public interface Handler2<M, N> {
        void handle(N data, Callback<Object> callback);
    }

    /**
     * handle and handleVoid default to a round trip through HandlerDispatch that ends in
     * handleRequest, so implementers supply only handleRequest and the data argument is discarded.
     */
    public interface NativeHandler extends Handler2<Void, Void> {
        default void handleVoid(Void data, Callback<Object> callback) {
            HandlerDispatch.invoke(this, data, callback);
        }

        @Override
        default void handle(Void data, Callback<Object> callback) {
            HandlerDispatch.invokeWithArg(this, data, callback);
        }

        void handleRequest(Callback<Object> callback);
    }

    public interface Condition {
        boolean check();
    }

    public interface Callback<T> {
        void onComplete(T result, Exception throwable);
    }

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    public static void handleServiceRequest(Callback<Object> callback) {
        openService(callback);
    }

    public static void handleTokenRequest(Callback<Object> callback) {
        fetchToken(callback);
    }

    public static void handleLoginUserRequest(Callback<Object> callback) {
        fetchLoginUser(callback);
    }

    public static void handleFeedbackRequest(Callback<Object> callback) {
        openFeedback(callback);
    }

    /**
     * Passes the stored token as the result, which may be null; no error is ever reported.
     */
    public static void fetchToken(Callback<Object> callback) {
        String token = SelfRepository.getInstance().getToken();
        callback.onComplete(token, null);
    }

    /**
     * Builds the user JSON from SelfRepository's user when present, adding the phone from self
     * info. Otherwise it uses UserSession's current user without a phone, and with neither user it
     * completes with null.
     */
    public static void fetchLoginUser(Callback<Object> callback) {
        String params = null;
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            user = UserSession.getInstance().getCurrentUser();
            if (user != null) {
                GetLoginUserBean bean = new GetLoginUserBean();
                bean.setPackageName("com.xiayueapp.love");
                bean.setUserId(user.getUserId());
                bean.setNickname(user.getNickName());
                if (!TextUtils.isEmpty(user.getPortrait())) {
                    // The avatar is set only for a non-empty portrait, passed through
                    // EggModule.buildUrl.
                    bean.setAvatar(ServiceLocator.get(EggModule.class).buildUrl(user.getPortrait()));
                }
                // Each double quote becomes backslash-quote, so {"id":7} becomes {\"id\":7}.
                params = new JsonParser().toJson(bean).replaceAll("\"", "\\\\\"");
            }
        } else {
            GetLoginUserBean bean = new GetLoginUserBean();
            bean.setPackageName("com.xiayueapp.love");
            bean.setUserId(user.getUserId());
            bean.setNickname(user.getNickName());
            if (!TextUtils.isEmpty(user.getPortrait())) {
                bean.setAvatar(ServiceLocator.get(EggModule.class).buildUrl(user.getPortrait()));
            }
            SelfInfo.SelfInfoData selfInfo = SelfRepository.getInstance().getSelfInfo();
            if (selfInfo != null) {
                bean.setPhone(selfInfo.getPhone());
            }
            params = new JsonParser().toJson(bean).replaceAll("\"", "\\\\\"");
        }
        callback.onComplete(params, null);
    }

    public static void openFeedback(Callback<Object> callback) {
        // Opens feedback over whichever activity is on top, then reports success with no result.
        AppNavigator.getInstance().toFeedback(com.blankj.utilcode.util.ActivityUtils.getTopActivity());
        callback.onComplete(null, null);
    }

    public static void openService(Callback<Object> callback) {

        UserSession.getInstance().openCustomerService(com.blankj.utilcode.util.ActivityUtils.getTopActivity(), null);
        callback.onComplete(null, null);

    }

    @JavascriptInterface
    public void getLoginUser(String params) {
        runAsync(webView, this::isLoginPage, params, new LoginUserHandler());
    }

    @JavascriptInterface
    public void getToken(String params) {
        runAsync(webView, this::isWithdrawPage, params, new TokenHandler());
    }

    @JavascriptInterface
    public void toFeedback(String params) {
        runAsync(webView, this::isFeedbackPage, params, new FeedbackHandler());
    }

    @JavascriptInterface
    public void toService(String params) {
        runAsync(webView, this::isServicePage, params, new ServiceHandler());
    }

    /**
     * Allows getLoginUser only while the WebView shows the customer service URL from UserSession.
     */
    private boolean isLoginPage() {
        String customerServiceUrl = UserSession.getInstance().getCustomerService();
        String url = webView.getUrl();
        return isSameFile(customerServiceUrl, url);
    }

    private boolean isWithdrawPage() {
        String customerServiceUrl = ConfigManager.getInstance().getCachedApiConfig().getWithdrawUrl();
        String url = webView.getUrl();
        return isSameFile(customerServiceUrl, url);
    }

    /**
     * The feedback and service checks both use the server config's help URL, so both calls pass on
     * the same page.
     */
    private boolean isFeedbackPage() {
        String customerServiceUrl = ConfigManager.getInstance().getCachedServerConfig().getData().getHelpUrl();
        String url = webView.getUrl();
        return isSameFile(customerServiceUrl, url);
    }

    private boolean isServicePage() {
        String customerServiceUrl = ConfigManager.getInstance().getCachedServerConfig().getData().getHelpUrl();
        String url = webView.getUrl();
        return isSameFile(customerServiceUrl, url);
    }

    public final boolean isSameFile(String url1, String url2) {
        try {
            URL u1 = new URL(url1);
            URL u2 = new URL(url2);
            return u1.sameFile(u2);
        } catch (MalformedURLException e) {
            return false;
        }
    }


    public final <N> void runAsync(WebView webView, Condition condition, String params, Handler2<Void, N> handler) {
        // Both the URL check and the handler run inside the task given to DeviceUtils.execute, not
        // in the JavaScript call itself.
        DeviceUtils.execute(() -> dispatchCall(condition, params, handler, webView));
    }

    private <N> void dispatchCall(Condition condition, String params, Handler2<Void, N> handlerWithParam, WebView webView) {
        // Calls made from other pages are dropped without any reply.
        if (!condition.check()) {
            return;
        }
        Integer callbackId;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // callbackId is optional. Params that are not a JSON object, or a callbackId that is
            // not a number, end the call before the handler runs.
            callbackId = jsonObject.has("callbackId") ? Integer.valueOf(jsonObject.getInt("callbackId")) : null;
        } catch (JSONException e) {
            return;
        }

        // The null data reaches NativeHandler.handle, which routes it to handleRequest; the lambda
        // carries callbackId and the WebView through to the reply.
        handlerWithParam.handle(null, (Callback<Object>) (result, e) -> dispatchResult(callbackId, webView, result, e));
    }

    /**
     * An exception selects the error path whatever the result; without a callbackId neither path
     * sends anything.
     */
    private void dispatchResult(Integer callbackId, WebView webView, Object result, Exception e) {
        if (e != null) {
            if (callbackId != null) {
                sendErrorToJs(webView, callbackId, e.getLocalizedMessage());
            }
        } else {
            if (callbackId != null) {
                sendResultToJs(webView, callbackId, result);
            }
        }
    }

    public final void sendErrorToJs(WebView webView, int callbackId, String message) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("callbackId", callbackId);
            jo.put("message", message);
        } catch (JSONException e) {
            return;
        }

        String callFunc = "hybrid.__onCallNativeError(";  // 错误回调函数
        // The JSON is wrapped in single quotes, so quotes inside it are escaped: a message it's is
        // sent inside '...' as it\'s.
        webView.evaluateJavascript(callFunc + "'" + jo.toString().replace("'", "\\'") + "')", null);
    }

    public final void sendResultToJs(WebView webView, int callbackId, Object result) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("callbackId", callbackId);
            if (result != null) {
                // A null result leaves out params, so the page receives only callbackId.
                jo.put("params", result);
            }
        } catch (JSONException e) {
            return;
        }

        String callFunc = "hybrid.__onCallNativeCallback(";  // 成功回调函数
        webView.evaluateJavascript(callFunc + "'" + jo.toString().replace("'", "\\'") + "')", null);
    }
}
