/*
 * Runs a recharge. recharge checks that the chosen wallet app is installed, asks ShopManager to
 * create a pay order, and hands the order to startPay, which branches on the order's pay type.
 * Type 1 launches the Alipay or WeChat SDK through PaymentManager and turns the SDK callback into
 * a PayResult. It then reports that result to the server with getPayNotify, and the Single fails
 * with PayException unless the code is 1. Type 2 opens a web page for the order; when the activity
 * resumes, it polls the order state on a shared scheduler while showing a confirm/cancel dialog.
 * The static scheduler is the state these calls share, and each resume shuts the old one down
 * before replacing it.
 */
package com.evdarex.sliao.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.OrderState;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.PayOrderBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.xiayueapp.love.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.user2.ConfigManager;
import app.user2.ShopManager;

import sdk.PaymentManager;
import app.model2.ConfigItem;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.error2.CodedException;
import app.navigation.AppNavigator;

import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import io.reactivex.functions.Function;
import result.ApiResult;
import schedulers.SchedulerProvider;
import dispose.AutoDisposeHelper;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import util.CommonUtil;

/**
 * 充值工具
 */
public class RechargeUtil {
    public static ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    public static void setScheduler(ScheduledExecutorService scheduler) {
        RechargeUtil.scheduler = scheduler;
    }

    // 线程池
    public static ScheduledExecutorService scheduler;

    /**
     * 支付宝支付
     *
     * @param result 支付信息
     */
    public static void payByAlipay(PayOrderBean result, SingleEmitter<PayResult> emitter) throws Exception {
        // Both SDK callbacks finish the emitter with onSuccess, so an SDK error never fails the
        // Single here. The code becomes 1 on success, 0 when the SDK reports error 2, and 2 for
        // any other error; checkPayResult judges the code later.
        PaymentManager.getInstance().payByAlipay(ActivityUtils.getTopActivity(), result.getPayInfo().getData(), new PaymentManager.AlipayCallback() {
            @Override
            public void onSuccess() {
                emitter.onSuccess(new PayResult(
                        1,
                        null
                ));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Example: errorCode 2 gives PayResult(0, msg) and errorCode 5 gives PayResult(2,
                // msg); checkPayResult rejects both.
                emitter.onSuccess(new PayResult(
                        errorCode == 2
                                ? 0
                                : 2,
                        errorMsg
                ));
            }
        });
    }

    /**
     * 微信支付
     */
    public static void payByWeChat(PayOrderBean.PayInfoBean.WeChatPayBean pay, SingleEmitter<PayResult> emitter) throws Exception {
        // The parameters come from the WeChatPayBean that startPay parsed from the order's JSON
        // data. The callback codes are mapped the same way as for Alipay.
        PaymentManager.getInstance().payByWeChat(pay.getAppId(), pay.getPartnerId(), pay.getPrepayId(), pay.getPackageValue(), pay.getNonceStr(), pay.getTimestamp(), pay.getSign(), new PaymentManager.WeChatPayCallback() {
            @Override
            public void onSuccess() {
                emitter.onSuccess(new PayResult(
                        1,
                        null
                ));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                emitter.onSuccess(new PayResult(
                        errorCode == 2
                                ? 0
                                : 2,
                        errorMsg
                ));
            }
        });
    }

    /**
     * Discards the server's notify response, so the local SDK result alone decides the outcome.
     */
    public static PayResult passPayResult(PayResult payResult, ApiResult ignored) throws Exception {
        return payResult;
    }

    /**
     * 支付完成后查询支付结果
     */
    public static SingleSource queryOrderAfterPay(PayOrderBean order, PayResult payResult) throws Exception {
        // Tells the server the local result code for this order id. The item passed on is always
        // the original payResult, whether the call succeeds or fails.
        return ShopManager.getInstance()
                .getPayNotify(order.getPayInfo().getOrderId(), payResult.getCode())
                .map(result -> passPayResult(payResult, result))
                // 查询失败时直接将本地支付结果传递给下层
                .onErrorReturnItem(payResult);
    }

    /**
     * 检查支付结果
     */
    public static Boolean checkPayResult(PayResult result) throws Exception {
        // Any code other than 1 becomes a PayException carrying the full result, so the Single
        // from startPay fails with the SDK's message.
        if (result.getCode() != 1) {
            throw new PayException(result);
        } else {
            return true;
        }
    }

    /**
     * 使用跳转链接支付
     */
    public static void payByRedirectLink(Activity activity, PayOrderBean order, SingleEmitter<Boolean> emitter) throws Exception {
        // Only LifecycleOwner activities get the resume-and-poll flow. Any other activity
        // completes with true at once, before the link below is even opened.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    Log.d("TAG", "支付页面状态改变: " + event.name());
                    // Runs on the first ON_RESUME delivered to this observer. The observer removes
                    // itself below, so later resumes do not start a second polling round.
                    if (event == Lifecycle.Event.ON_RESUME) {

                        // 主动查询支付状态
                        if (getScheduler() != null) {
                            try {
                                getScheduler().shutdownNow();
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                        }

                        setScheduler(Executors.newSingleThreadScheduledExecutor());
                        CommonWhiteDialog wDialog = new CommonWhiteDialog(activity);
                        // Start of this polling round. onPollError and checkOrderState stop
                        // polling once more than 30000 ms, which is 30 s, have passed since this
                        // moment.
                        long currentTimeMillis = System.currentTimeMillis();
                        // The first poll runs 5 s after resume, then 2 s after each poll task
                        // ends. Each task only posts the query to the main thread, so the delay
                        // counts from the post, not from the server reply: posts go out at about
                        // 5, 7 and 9 s.
                        getScheduler().scheduleWithFixedDelay(() -> postPoll(order, activity, wDialog, emitter, currentTimeMillis), 5, 2, TimeUnit.SECONDS);
                        // At 15 s, stopPolling calls StartStopCallback.onStart; this call by
                        // itself does not shut the scheduler down.
                        getScheduler().schedule(() -> stopPolling(), 15, TimeUnit.SECONDS);

                        source.getLifecycle().removeObserver(this);

                        wDialog.setTitleText(Utils.getApp().getString(R.string.app_activity_channel_title_dialog_title));
                        wDialog.setContentText("");
                        wDialog.setCancelText(Utils.getApp().getString(R.string.app_activity_channel_title_dialog_title_cancel));
                        wDialog.setConfirmText(Utils.getApp().getString(R.string.app_activity_channel_title_dialog_title_confirm));
                        wDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                            @Override
                            public void onConfirm(CommonWhiteDialog dialog) {
                                // 取消查询服务
                                if (getScheduler() != null && !getScheduler().isShutdown()) {
                                    getScheduler().shutdownNow();
                                }
                                dialog.dismiss();
                                // Confirm resolves the Single with true whatever polling has seen
                                // so far, while cancel fails it with CodedException 1.
                                emitter.onSuccess(true);
                            }

                            @Override
                            public void onCancel(CommonWhiteDialog dialog) {
                                dialog.dismiss();
                                // 取消查询服务
                                if (getScheduler() != null && !getScheduler().isShutdown()) {
                                    getScheduler().shutdownNow();
                                }
                                emitter.onError(new CodedException(1, Utils.getApp().getString(R.string.third_pay_cancel)));
                            }
                        });
                        // Back presses and outside touches do not close the dialog, so the user
                        // must pick one of its two buttons.
                        wDialog.setCancelable(false);
                        wDialog.setCanceledOnTouchOutside(false);
                        wDialog.show();
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        // 页面关闭后直接调用成功
                        source.getLifecycle().removeObserver(this);
                        // Reached only if the activity is destroyed before any ON_RESUME reaches
                        // this observer, because the resume branch removes it. The payment is then
                        // reported as true.
                        emitter.onSuccess(true);
                    }
                }
            });
        } else {
            emitter.onSuccess(true);
        }

        // The link is the order's pay data resolved against the cached config's API server. It
        // opens in the in-app web page on the top activity, and this runs right after the branch
        // above for both kinds of activity.
        String url = CommonUtil.buildUrl(ConfigManager.getInstance().getCachedServerConfig().getData().getApiServer(), order.getPayInfo().getData());
        Log.d("TAG", "跳转链接: " + url);
        AppNavigator.getInstance().toWebWithTitle(ActivityUtils.getTopActivity(), url, Utils.getApp().getString(R.string.app_common_recharging));
    }

    private static void postPoll(PayOrderBean order, Activity activity, CommonWhiteDialog wDialog, SingleEmitter<Boolean> emitter, long currentTimeMillis) {
        // The scheduler thread only posts to the main looper, so pollOrderState starts each query
        // from the main thread.
        new Handler(Looper.getMainLooper()).post(() -> pollOrderState(order, activity, wDialog, emitter, currentTimeMillis));
    }

    private static void stopPolling() {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private static void pollOrderState(PayOrderBean order, Activity activity, CommonWhiteDialog wDialog, SingleEmitter<Boolean> emitter, long currentTimeMillis) {
        // Queries the order state by order id. The subscription is disposed at the activity's
        // ON_DESTROY; the cast relies on payByRedirectLink having checked that the activity is a
        // LifecycleOwner.
        ShopManager.getInstance()
                .getOrderState(order.getPayInfo().getOrderId())
                .subscribeOn(SchedulerProvider.get())
                .observeOn(SchedulerProvider.get())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from((LifecycleOwner) activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(data -> checkOrderState(wDialog, emitter, currentTimeMillis, data), e -> onPollError(currentTimeMillis, e));
    }

    private static void onPollError(long currentTimeMillis, Throwable e) throws Exception {
        // Errors are ignored until more than 30000 ms have passed since the resume, and polling
        // then stops. Before that, the next scheduled poll simply tries again.
        boolean b = System.currentTimeMillis() - currentTimeMillis > 30000;
        if (b) {
            getScheduler().shutdownNow();
        }
    }

    private static void checkOrderState(CommonWhiteDialog wDialog, SingleEmitter<Boolean> emitter, long currentTimeMillis, OrderState orderState) throws Exception {
        if (null != orderState) {
            // A true success flag wins over the state: the dialog is closed if still showing, and
            // the Single resolves true.
            if (Boolean.TRUE.equals(orderState.getSuccess())) {
                if (wDialog.isShowing()) {
                    stopPolling();
                    wDialog.dismiss();
                }
                // Once the Single has ended, later onSuccess or onError calls on its emitter are
                // dropped, so repeated polls cannot end it twice.
                emitter.onSuccess(true);
            } else if (Integer.valueOf(2).equals(orderState.getState()) ||
                    Integer.valueOf(4).equals(orderState.getState())) {
                // 标记为支付失败或取消支付
                emitter.onError(new CodedException(1, Utils.getApp().getString(R.string.third_pay_cancel)));
            }
            // Polling ends once more than 30 s have passed or the state is 1, 2 or 4. Example: a
            // null state at 12 s keeps polling, while state 3 at 31 s stops it on the timeout
            // alone.
            boolean b = System.currentTimeMillis() - currentTimeMillis > 30000;
            if (!b) {
                Integer state = orderState.getState();
                b = null != state && (state == 1 ||
                        state == 2 ||
                        state == 4);
            }
            if (b) {
                if (wDialog.isShowing()) {
                    stopPolling();
                    wDialog.dismiss();
                }
                // 取消查询服务
                getScheduler().shutdownNow();
            }
        }
    }

    /**
     * 发起支付
     *
     * @param channel      支付渠道
     * @param activity     页面
     * @param order        订单
     * @return 是否支付成功
     */
    public static SingleSource<Boolean> startPay(ConfigItem channel, Activity activity, PayOrderBean order) throws Exception {
        // Type 1 pays through an SDK and type 2 through a redirect link. Any other type throws at
        // once, which fails the Single returned by recharge because startPay runs inside its
        // flatMap.
        int type = order.getPayInfo().getType();
        switch (type) {
            case 1: {
                Single<PayResult> observable = null;
                // Channel value 1 uses Alipay and 2 uses WeChat. Any other value yields a code-2
                // result, which checkPayResult turns into a PayException.
                if (channel.getValue() == 1) {
                    observable = Single.create(emitter -> payByAlipay(order, emitter));
                } else if (channel.getValue() == 2) {
                    Gson gson = new Gson();
                    String data = order.getPayInfo().getData();
                    // The order data is parsed as JSON here, when startPay runs rather than on
                    // subscription, so malformed data makes Gson throw from startPay itself.
                    PayOrderBean.PayInfoBean.WeChatPayBean wechatPayBean = gson.fromJson(data, PayOrderBean.PayInfoBean.WeChatPayBean.class);
                    observable = Single.create(emitter -> payByWeChat(wechatPayBean, emitter));
                } else {
                    observable = Single.just(new PayResult(2, Utils.getApp().getString(R.string.app_common_recharge_error_wrong_type)));
                }

                // The server notify step sits between the SDK result and the check, so the server
                // hears about failed payments too.
                return observable.flatMap((Function<PayResult, SingleSource<PayResult>>) result -> queryOrderAfterPay(order, result))
                        .map(result -> checkPayResult(result));
            }
            case 2: {
                return Single.create(emitter -> payByRedirectLink(activity, order, emitter));
            }
            default: {
                throw new CodedException(1, Utils.getApp().getString(R.string.app_common_recharge_error_wrong_type));
            }
        }
    }

    /**
     * Checks for an installed wallet app at call time, failing with CodedException 1 for channel 1
     * or 2; other channels skip the check. It then creates a pay order for goodId with the channel
     * type and the given type, moves the result to SchedulerProvider.get(), and lets startPay
     * produce the final Boolean.
     */
    public static Single<Boolean> recharge(Activity activity, long goodId, ConfigItem channel, Long type) {
        // 校验支付应用是否安装
        if (channel.getValue() == 1) {
            if (!PaymentManager.getInstance().isAlipayInstalled()) {
                return Single.error(new CodedException(1, Utils.getApp().getString(R.string.app_common_app_not_installed)));
            }
        } else if (channel.getValue() == 2) {
            if (!PaymentManager.getInstance().isWeChatInstalled()) {
                return Single.error(new CodedException(1, Utils.getApp().getString(R.string.app_common_app_not_installed)));
            }
        }

        // 获取商品的支付凭证
        return ShopManager.getInstance()
                .createPayOrder("com.xiayueapp.love", goodId, channel.getType(), type)
                .observeOn(SchedulerProvider.get())
                .flatMap(result -> startPay(channel, activity, result));
    }

    /**
     * 支付结果
     */
    public static class PayResult {
        /**
         * 状态码
         */
        public final int code;

        /**
         * 描述信息（失败原因等）
         */
        public final String message;

        /**
         * checkPayResult treats code 1 as success. The SDK callbacks also produce 0 and 2, and
         * startPay produces 2 for an unknown channel.
         */
        public PayResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }

    public static class PayException extends Exception {
        public final PayResult result;

        /**
         * The message comes from the PayResult, so subscribers see the SDK's error text; the whole
         * result stays available through getResult.
         */
        public PayException(PayResult result) {
            super(result.getMessage());
            this.result = result;
        }

        public PayResult getResult() {
            return result;
        }
    }
}
