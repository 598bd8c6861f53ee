/*
 * Drives the UI side of login, registration and third-party sign-in on top of
 * app.user2.LoginManager. Each login entry point calls StartStopCallback.onStop, runs an Rx Single
 * bound to the owner's ON_DESTROY so it is disposed with the screen, and calls onStart in
 * doFinally. Phone login, phone registration and WeChat sign-in first pass through
 * requestLoginCheck. That method fetches the account close state and asks the user before running
 * the supplied login Runnable when the account is closing. Success ends in onLoginSuccess, which
 * picks the next screen. Failures go to handlers that open the set-sex screen, a forbidden dialog
 * or the logger, and a LogoutEvent opens the login-forbidden screen.
 */
package app.notify;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CloseStateBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.LoginParam;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.LoginForbiddenDialog;
import com.evdarex.sliao.util.UserSession;
import com.evdarex.third.beans.QQTokenBean;
import com.evdarex.third.beans.WeChatTokenBean;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import app.error2.CodedException;
import app.holder.LogoutEvent;
import app.inject.ServiceLocator;
import app.model4.ThirdPartyModel;
import app.navigation.AppNavigator;
import app.user2.ConfigManager;
import schedulers.SchedulerProvider;
import text.StringFormatter;
import json.JsonParser;
import dispose.AutoDisposeHelper;
import io.reactivex.SingleSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import org.greenrobot.eventbus.Subscribe;

import java.util.Calendar;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录管理器(负责登录入口和登录结果)
 */
public class LoginManager {
    public static LoginManager INSTANCE;

    public LoginManager() {
        // Registration on the app.user2.LoginManager client is what delivers LogoutEvent to
        // onLogout.
        app.user2.LoginManager.getInstance().getClient().register(this);
    }

    public static LoginManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LoginManager();
        }
        return INSTANCE;
    }

    /**
     * 登录检查
     */
    public final void requestLoginCheck(LoginParam loginParam, Runnable successHandler, LifecycleOwner lifecycleOwner) {
        // On success checkAccountClose decides whether the handler runs. On failure onLoginFailed
        // calls onStart and logs the error. If the owner reaches ON_DESTROY first, the
        // subscription is disposed and neither callback runs.
        ConfigManager.getInstance().fetchCloseState(loginParam).observeOn(SchedulerProvider.get())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> LoginManager.this.checkAccountClose(successHandler, bean), LoginManager::onLoginFailed);
    }

    /**
     * 检测账号注销
     */
    private void checkAccountClose(Runnable loginHandler, CloseStateBean bean) throws Exception {
        Log.d("TAG", "用户注销状态: " + JsonParser.getInstance().toJson(bean));
        // When getClose is true the login waits on the user's choice. Otherwise the handler runs
        // at once.
        if (bean.getClose()) {
            CommonWhiteDialog dialog = new CommonWhiteDialog(ActivityUtils.getTopActivity());
            dialog.setTitleText("您是否要撤回注销账号申请?");
            dialog.setContentText("该账号正在注销中,请在15日内不要登录此账号。点击继续登录将登录此账号并撤回注销申请。");
            dialog.setCancelText("等待注销");
            dialog.setConfirmText("继续登录");
            // With no way to dismiss except the two buttons, every path ends in either onStart or
            // the login handler.
            dialog.setCancelable(false);
            dialog.show();
            dialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                    // Choosing to wait skips login and calls onStart to balance the onStop made by
                    // the entry point.
                    ServiceLocator.get(StartStopCallback.class).onStart();
                }

                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                    loginHandler.run(); //登录回调
                }
            });
        } else {
            loginHandler.run(); //登录回调
        }
    }


    public void loginPhone(LifecycleOwner owner, String phone, String smsCode) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        LoginParam param = new LoginParam();
        param.setPhone(phone);
        // The actual login is deferred in this Runnable and runs only after the close check passes
        // or the user chooses to continue.
        Runnable loginHandler = () -> loginByPhoneCode(phone, smsCode, owner); //登录
        requestLoginCheck(param, loginHandler, owner);//检查
    }

    private void loginByPhoneCode(String phone, String smsCode, LifecycleOwner lifecycleOwner) {
        // The Boolean result is not inspected. Any success goes to onLoginSuccess(false), and
        // errors go to handleLoginError.
        app.user2.LoginManager.getInstance().loginByPassword(phone, smsCode)
                .observeOn(SchedulerProvider.get())
                .doFinally(LoginManager::hideLoadingAfterPhoneLogin)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onPhoneLoginSuccess, LoginManager.this::handleLoginError);
    }

    public static void hideLoadingAfterPhoneLogin() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onPhoneLoginSuccess(Boolean b) throws Exception {
        LoginManager.this.onLoginSuccess(false);
    }

    public void registerPhone(LifecycleOwner owner, String phone, String smsCode) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        LoginParam param = new LoginParam();
        param.setPhone(phone);
        // Same close check as loginPhone, but the handler calls loginByPhoneCode on
        // app.user2.LoginManager.
        Runnable successHandler = () -> registerByPhoneCode(phone, smsCode, owner);
        requestLoginCheck(param, successHandler, owner);
    }

    private void registerByPhoneCode(String phone, String smsCode, LifecycleOwner lifecycleOwner) {
        app.user2.LoginManager.getInstance().loginByPhoneCode(phone, smsCode)
                .observeOn(SchedulerProvider.get())
                .doFinally(LoginManager::hideLoadingAfterRegisterPhone)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onPhoneRegisterSuccess, LoginManager.this::handleLoginError);
    }

    /**
     * QQ登录
     */
    public void loginByQq(LifecycleOwner lifecycleOwner) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        // Single.create turns the callback-based QQ auth into a Single. The token is then
        // flatMapped into the server login, and doFinally calls onStart whether it succeeds, fails
        // or is disposed.
        Single.<QQTokenBean>create(this::requestQqToken)
                .subscribeOn(SchedulerProvider.get())
                .flatMap(LoginManager::loginByQqToken)
                .observeOn(SchedulerProvider.get())
                .doFinally(LoginManager::hideLoadingAfterQqLogin)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onQqLoginSuccess, LoginManager.this::handleLoginError);
    }

    private void requestQqToken(SingleEmitter<QQTokenBean> emitter) throws Exception {
        ThirdPartyModel.getInstance().requestQqAuth(new ThirdPartyModel.QqAuthListener() {
            @Override
            public void onSuccess(QQTokenBean bean) {
                emitter.onSuccess(bean);
            }

            @Override
            public void onError(int code, String message) {
                // Only the message is carried into the plain Exception. The numeric code from the
                // callback is dropped.
                emitter.onError(new Exception(message));
            }
        });
    }

    public static SingleSource<Boolean> loginByQqToken(QQTokenBean tokenBean) throws Exception {
        // The first argument is 1 for QQ here and 0 for WeChat in bindWeChatLogin.
        return app.user2.LoginManager.getInstance().loginByTripartite(1, tokenBean.getUnionid(), tokenBean.getOpenid());
    }

    public void loginByDeviceAuth(LifecycleOwner lifecycleOwner) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        // This path has no close-state check. Any error goes to handleLoginException, which always
        // opens the login-forbidden screen.
        app.user2.LoginManager.getInstance().reloginWithSelf()
                .observeOn(SchedulerProvider.get())
                .doFinally(LoginManager::hideLoadingAfterAuth)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onAuthLoginSuccess, LoginManager::handleLoginException);
    }

    /**
     * 微信登录
     */
    public void loginByWeChat(LifecycleOwner lifecycleOwner) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        // Only the WeChat token is fetched here. The close check and server login follow in
        // onWeChatTokenReceived. A token failure is reported as a generic login-failed message.
        Single.<WeChatTokenBean>create(this::requestWeChatToken)
                .observeOn(SchedulerProvider.get())
                .doFinally(LoginManager::hideLoadingAfterWeChatLogin)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> LoginManager.this.onWeChatTokenReceived(lifecycleOwner, bean)
                        , LoginManager::showLoginFailed);
    }

    private void onWeChatTokenReceived(LifecycleOwner lifecycleOwner, WeChatTokenBean bean) throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStop();
        LoginParam param = new LoginParam();
        // The close check for WeChat is keyed by openId, while the phone flows set the phone
        // number.
        param.setOpenId(bean.getOpenid());
        Runnable successHandler = () -> bindWeChatLogin(bean, lifecycleOwner);
        requestLoginCheck(param, successHandler, lifecycleOwner);
    }

    private void requestWeChatToken(SingleEmitter<WeChatTokenBean> emitter) throws Exception {
        ThirdPartyModel.getInstance().requestWeChatAuth(new ThirdPartyModel.WeChatAuthListener() {
            @Override
            public void onSuccess(WeChatTokenBean bean) {
                emitter.onSuccess(bean);
            }

            @Override
            public void onError(int code, String message) {
                emitter.onError(new Exception(message));
            }
        });
    }

    private void bindWeChatLogin(WeChatTokenBean bean, LifecycleOwner lifecycleOwner) {
        // On error the token bean is passed along, so a -100 code can prefill the set-sex screen
        // with the WeChat profile.
        app.user2.LoginManager.getInstance().loginByTripartite(0, bean.getUnionid(), bean.getOpenid())
                .observeOn(SchedulerProvider.get())
                .doFinally(LoginManager::hideLoadingAfterWeChatBind)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onWeChatBindSuccess, e -> LoginManager.this.handleWeChatBindError(bean, e));
    }

    public static void hideLoadingAfterWeChatLogin() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void hideLoadingAfterWeChatBind() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onWeChatBindSuccess(Boolean bindDone) throws Exception {
        onLoginSuccess(false);
    }

    private void handleWeChatBindError(WeChatTokenBean tokenBean, Throwable error) throws Exception {
        // Code -100 leads to the set-sex screen. The token's sex maps as 1 to 1, 2 to 0 and
        // anything else to 2, so a token with sex 2 opens the screen with genderID 0.
        if ((error instanceof CodedException) && (((CodedException) error).getCode() == -100)) {
            int genderID;
            if (tokenBean.getSex() == 1) {
                genderID = 1;
            } else if (tokenBean.getSex() == 2) {
                genderID = 0;
            } else {
                genderID = 2;
            }

            AppNavigator.getInstance().toLoginSetSexWithInfo(ActivityUtils.getTopActivity(),
                    genderID, tokenBean.getNickname(), tokenBean.getHeadimgurl());
        } else if (error instanceof LoginForbiddenException) {
            LoginForbiddenException.Data data = ((LoginForbiddenException) error).getData();
            showLoginForbiddenDialog(data);
        } else {
            // Errors other than -100 and LoginForbiddenException are only logged.
            ServiceLocator.get(Logger.class).error(error);
        }
    }

    public static void showLoginFailed(Throwable e) throws Exception {
        // The thrown error is replaced by a generic login-failed message before logging.
        ServiceLocator.get(Logger.class).error(new Exception(Utils.getApp().getString(R.string.app_login_failed)));
    }

    public void sendVerifyCode(LifecycleOwner lifecycleOwner, String phone) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        // On success this path also ends in onLoginSuccess(false), through onSendCodeSuccess.
        app.user2.LoginManager.getInstance().loginByDypns(phone)
                .observeOn(SchedulerProvider.get())
                .doFinally(LoginManager::hideLoadingAfterSendCode)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onSendCodeSuccess, this::handleLoginError);

    }

    private void onSendCodeSuccess(Boolean b) throws Exception {
        LoginManager.this.onLoginSuccess(false);
    }

    public static void hideLoadingAfterSendCode() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * 手机注册
     */
    public void register(LifecycleOwner lifecycleOwner, String phone, Integer gender, String nick,
                         String headUrl, String code, Long requestId, String password,
                         Integer statisticSource, String statisticId) {
        ServiceLocator.get(StartStopCallback.class).onStop();

        // This is the only flow whose success calls onLoginSuccess(true).
        app.user2.LoginManager.getInstance().loginByPhoneNumber(phone, gender, nick, headUrl,
                code, requestId, password, statisticSource, statisticId)
                .observeOn(SchedulerProvider.get())
                .doFinally(LoginManager::hideLoadingAfterRegister)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onRegisterSuccess, this::handleLoginError);

    }

    public static void hideLoadingAfterRegister() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onRegisterSuccess(Boolean b) throws Exception {
        LoginManager.this.onLoginSuccess(true);
    }

    public static void hideLoadingAfterRegisterPhone() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onPhoneRegisterSuccess(Boolean b) throws Exception {
        LoginManager.this.onLoginSuccess(false);
    }

    public static void hideLoadingAfterQqLogin() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onQqLoginSuccess(Boolean b) throws Exception {
        LoginManager.this.onLoginSuccess(false);
    }

    public static void hideLoadingAfterAuth() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onAuthLoginSuccess(Boolean b) throws Exception {
        LoginManager.this.onLoginSuccess(false);
    }

    public static void handleLoginException(Throwable e) throws Exception {
        Log.e("测试", "登录异常" + e);
        e.printStackTrace();
        // The forbidden screen opens for any error. Data is passed only for
        // LoginForbiddenException and is null otherwise.
        LoginForbiddenException.Data data = (e instanceof LoginForbiddenException) ? ((LoginForbiddenException) e).getData() : null;
        AppNavigator.getInstance().toLoginForbidden(ActivityUtils.getTopActivity(), data);
    }

    /**
     * 登陆失败
     */
    public static void onLoginFailed(Throwable e) throws Exception {
        // requestLoginCheck has no doFinally, so this handler must call onStart itself to end the
        // state begun by the entry point.
        ServiceLocator.get(StartStopCallback.class).onStart();
        ServiceLocator.get(Logger.class).error(e);
    }

    /**
     * 登录失败处理
     */
    public final void handleLoginError(Throwable error) {
        // Unlike handleWeChatBindError, -100 here opens the set-sex screen without any profile
        // data.
        if ((error instanceof CodedException) && (((CodedException) error).getCode() == -100)) {
            AppNavigator.getInstance().toLoginSetSex(ActivityUtils.getTopActivity()); //前往设置性别页
        } else if (error instanceof LoginForbiddenException) { //账号封禁
            LoginForbiddenException.Data data = ((LoginForbiddenException) error).getData();
            showLoginForbiddenDialog(data);
        } else { //其他异常
            ServiceLocator.get(Logger.class).error(error);
        }
    }

    /**
     * 登录成功回调
     */
    public final void onLoginSuccess(boolean isRegister) {
        Log.i("测试", "登录成功 isRegister：" + isRegister);
        // isRegister is only logged. The next screen depends solely on hasSavedAccount: youth mode
        // if true, the flagged main screen otherwise.
        if (ConfigManager.getInstance().hasSavedAccount()) {
            AppNavigator.getInstance().toYouthMode(ActivityUtils.getTopActivity());
        } else {
            AppNavigator.getInstance().toMainFlagged(ActivityUtils.getTopActivity(), true);
        }
    }

    /**
     * 显示账号封禁的提示窗口
     */
    public void showLoginForbiddenDialog(LoginForbiddenException.Data data) {
        LoginForbiddenDialog dialog = new LoginForbiddenDialog(ActivityUtils.getTopActivity());

        String content;
        // A positive end time is read as epoch milliseconds in the local time zone. Calendar.MONTH
        // is zero-based, so a January time gives 0 and is shown as 1.
        if (data.getEndTime() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(data.getEndTime());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            content = StringFormatter.format(Utils.getApp().getString(R.string.app_login_forbidden_content_with_time), year, month, dayOfMonth, hourOfDay, minute, second);
        } else {
            content = Utils.getApp().getString(R.string.app_login_forbidden_content);
        }
        dialog.setContent(content);

        // A null or empty reason passes null to setReason. Otherwise the reason is formatted into
        // its template.
        dialog.setReason(TextUtils.isEmpty(data.getReason())
                ? null : StringFormatter.format(Utils.getApp().getString(R.string.app_login_forbidden_reason), data.getReason()));

        dialog.setListener(new LoginForbiddenDialog.OnForbiddenDialogListener() {

            @Override
            public void onCancel(LoginForbiddenDialog dialog) {
                dialog.dismiss();
                //跳转到客服
                UserSession.getInstance().openCustomerService(ActivityUtils.getTopActivity(), data.getUser());
            }

            @Override
            public void onConfirm(LoginForbiddenDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 收到退出事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Data is passed only when the event carries a LoginForbiddenException.Data. Any other
        // payload, including null, becomes null.
        LoginForbiddenException.Data data = event.getData() instanceof LoginForbiddenException.Data ? (LoginForbiddenException.Data) event.getData() : null;
        AppNavigator.getInstance().toLoginForbidden(ActivityUtils.getTopActivity(), data);
    }
}
