/*
 * Starts video, voice and chat calls by looking up the user, asking CallRequestManager for the
 * call, and then opening the call screen through AppNavigator; failures go to handleCallError.
 * callVideo, callVoice and chat build the same chain and differ only in which module must be
 * ready, which CallRequestManager request is sent, and which route opens on success. Each flow
 * sends StartStopCallback.onStop before subscribing and onStart from doFinally, so the two stay
 * paired whether the call succeeds, fails or is disposed. When a LifecycleOwner is given, the
 * chain is bound to its ON_DESTROY through AutoDispose.
 */
package com.evdarex.sliao.util;

import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import app.error2.CodedException;
import app.inject.ServiceLocator;
import media.VideoModule;
import app.navigation.AppNavigator;
import app.user2.CallRequestManager;
import app.user2.UserInfoRepository;
import text.StringFormatter;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Entry points for starting video, voice and chat calls and for turning call failures into
 * dialogs. Each start follows the same shape: check module readiness, send onStop, load the user,
 * ask CallRequestManager, then navigate or handle the error.
 */
public class CallHelper {
    /**
     * Shared helper created by getInstance on first use. The class has no other fields, so every
     * method works only from its arguments and the service singletons it looks up.
     */
    public static CallHelper instance;

    public static CallHelper getInstance() {
        if (instance == null) {
            instance = new CallHelper();
        }
        return instance;
    }

    /**
     * Consulted only when a call fails with code 15, not when the call starts.
     */
    public interface PriceProvider {
        Double getPrice();
    }

    /**
     * Code 15 opens the price dialog only when priceProvider is non-null and returns a non-null
     * price; otherwise it falls through to Logger.error. For example, code 15 with a price of 30.0
     * shows the dialog with 30.0 formatted in, while the same code with a null price is only
     * logged. Errors that are not CodedException are always logged.
     */
    @SuppressLint("SwitchIntDef")
    public void handleCallError(Activity activity, long userId, Throwable error, PriceProvider priceProvider) {
        // Codes 14 and 15 get their own dialogs, everything else goes to the default error handler
        if (error instanceof CodedException) {
            int code = ((CodedException) error).getCode();
            if (code == 14) {
                showVoiceIdentifyDialog(activity);
                return;
            }
            if (code == 15 && priceProvider != null) {
                Double price = priceProvider.getPrice();
                if (price != null) {
                    showPriceDialog(activity, userId, price);
                    return;
                }
            }
        }
        ServiceLocator.get(Logger.class).error(error);
    }

    /**
     * Opens the video room with callType as its room type: callVideo passes 1 and chat passes its
     * durationMode. The trailing 0 and true are the same for every caller in this class.
     */
    public final void startCall(Activity activity, int callType, TUser user) {
        AppNavigator.getInstance().toCallVideoRoom(activity, user, callType, 0, true);
    }

    /**
     * Uses a different navigator route than startCall, with its type fixed at 1.
     */
    public final void startVoiceCall(Activity activity, TUser user) {
        AppNavigator.getInstance().toCallLantaRen(activity, user, 1, 0, true);
    }

    /**
     * Formats price into the dialog text. Both buttons dismiss first and then open a private chat
     * with userId, confirm passing true and cancel passing false. When the current screen is
     * already a PrivateChatActivity for the same userId, no new chat opens: confirm shows its gift
     * panel and cancel only closes the dialog.
     */
    public void showPriceDialog(Activity activity, long userId, double price) {
        CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(activity);
        commonWhiteDialog.setContentText(StringFormatter.format(Utils.getApp().getString(R.string.app_user_home_user_link_voice_and_video2), price));
        commonWhiteDialog.setConfirmText(Utils.getApp().getString(R.string.app_user_home_user_link_voice_and_video2_confirm));
        commonWhiteDialog.setCancelText(Utils.getApp().getString(R.string.app_user_home_user_link_voice_and_video2_cancel));
        commonWhiteDialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                if (activity instanceof PrivateChatActivity) {
                    if (((PrivateChatActivity) activity).getUserIdValue() == userId) {
                        ((PrivateChatActivity) activity).showSendGift();
                        return;
                    }
                }
                AppNavigator.getInstance().toPrivateChat(activity, userId, true);
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
                if (activity instanceof PrivateChatActivity) {
                    if (((PrivateChatActivity) activity).getUserIdValue() == userId) {
                        return;
                    }
                }
                AppNavigator.getInstance().toPrivateChat(activity, userId, false);
            }
        });
        commonWhiteDialog.show();
    }

    /**
     * Shown for error code 14. Only the confirm text is set; confirm leads to the voice identify
     * screen and cancel only closes the dialog.
     */
    public final void showVoiceIdentifyDialog(Activity activity) {
        CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(activity);
        commonWhiteDialog.setContentText(Utils.getApp().getString(R.string.app_activity_match_voice_dialog_context));
        commonWhiteDialog.setConfirmText(Utils.getApp().getString(R.string.app_voice_identify));
        commonWhiteDialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                AppNavigator.getInstance().toVoiceIdentify(activity);
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
        });
        commonWhiteDialog.show();
    }

    @SuppressLint("CheckResult")
    public void callVideo(Activity activity, LifecycleOwner owner, long userId, boolean matchMode, PriceProvider priceProvider, Integer priceMode) {
        // This check returns before onStop is sent, so no chain starts and no onStart is owed.
        if (!ServiceLocator.get(VideoModule.class).isVideoReady()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_video_module_not_init);
            return;
        }
        ServiceLocator.get(StartStopCallback.class).onStop();
        // passThroughVideoUser drops the Boolean from CallRequestManager, so success always delivers the
        // user loaded first. hideVideoLoading is part of the chain so that onStart follows the
        // onStop above.
        Single<TUser> observable = UserInfoRepository.getInstance().getUser(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(user -> fetchVideoCall(userId, matchMode, priceMode, user))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideVideoLoading());
        // Without an owner nothing disposes the chain, so the success or error callback runs even
        // if the screen is gone. With an owner, neither callback runs after ON_DESTROY.
        if (owner == null) {
            observable
                    .subscribe(
                            user -> this.startVideoChat(activity, user),
                            error -> this.handleVideoError(activity, userId, priceProvider, error)
                    );
        } else {
            observable
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(
                            user -> this.startVideoChatAutoDispose(activity, user),
                            error -> this.handleVideoErrorAutoDispose(activity, userId, priceProvider, error)
                    );
        }
    }

    /**
     * Same flow as callVideo, but CallRequestManager.startVariableApply is asked instead, and
     * durationMode becomes the room type given to startCall.
     */
    @SuppressLint("CheckResult")
    public void chat(Activity activity, LifecycleOwner owner, long userId, int durationMode, PriceProvider priceProvider) {
        // Uses the video readiness check and message, the same as callVideo.
        if (!ServiceLocator.get(VideoModule.class).isVideoReady()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_video_module_not_init);
            return;
        }
        ServiceLocator.get(StartStopCallback.class).onStop();
        // fetchUserForCall makes the request through startVariableApply, and hideChatLoading in
        // doFinally sends the matching onStart.
        Single<TUser> observable = UserInfoRepository.getInstance().getUser(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(user -> fetchUserForCall(userId, user))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideChatLoading());
        if (owner == null) {
            // durationMode is never sent to CallRequestManager; on success it only reaches
            // startCall as the room type.
            observable
                    .subscribe(
                            user -> this.startChatWithType(activity, durationMode, user),
                            error -> this.handleChatError(activity, userId, priceProvider, error)
                    );
        } else {
            observable
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(
                            user -> this.startChatWithTypeAutoDispose(activity, durationMode, user),
                            error -> this.handleChatErrorAutoDispose(activity, userId, priceProvider, error)
                    );
        }
    }

    @SuppressLint("CheckResult")
    public void callVoice(Activity activity, LifecycleOwner owner, long userId, boolean matchMode, PriceProvider priceProvider, Integer priceMode) {
        // Voice calls need the voice module instead, and show their own not-ready message.
        if (!ServiceLocator.get(VideoModule.class).isVoiceReady()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_voice_module_not_init);
            return;
        }
        ServiceLocator.get(StartStopCallback.class).onStop();
        // fetchVoiceCall sends media type 1 to the same startVideoCall request that video sends
        // with type 2.
        Single<TUser> observable = UserInfoRepository.getInstance().getUser(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(user -> fetchVoiceCall(userId, matchMode, priceMode, user))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideVoiceLoading());
        if (owner == null) {
            observable
                    .subscribe(
                            user -> this.startVoiceChat(activity, user),
                            error -> this.handleVoiceError(activity, userId, priceProvider, error)
                    );
        } else {
            observable
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(
                            user -> this.startVoiceChatAutoDispose(activity, user),
                            error -> this.handleVoiceErrorAutoDispose(activity, userId, priceProvider, error)
                    );
        }
    }

    /**
     * Ignores v. The CallRequestManager request only decides success or failure, and the chain carries
     * user on.
     */
    public static TUser passThroughChatUser(TUser user, Boolean v) throws Exception {
        return user;
    }

    /**
     * Runs inside flatMap once the user lookup succeeds. If startVariableApply fails, the error
     * skips map and reaches handleChatError or its AutoDispose twin.
     */
    public static SingleSource<TUser> fetchUserForCall(long userId, TUser user) throws Exception {
        return CallRequestManager.getInstance().startVariableApply(userId).map(v -> passThroughChatUser(user, v));
    }

    /**
     * Runs from doFinally in chat after success, error or disposal, balancing the onStop sent
     * before the chain started.
     */
    public static void hideChatLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Has the same body as startChatWithTypeAutoDispose; chat picks one by whether an owner was
     * given. callType here is the durationMode passed to chat.
     */
    private void startChatWithType(Activity activity, int callType, TUser user) throws Exception {
        startCall(activity, callType, user);
    }

    /**
     * Like every error target in this class, it only reorders its arguments for handleCallError.
     */
    private void handleChatError(Activity activity, long userId, PriceProvider priceProvider, Throwable error) throws Exception {
        handleCallError(activity, userId, error, priceProvider);
    }

    private void startChatWithTypeAutoDispose(Activity activity, int callType, TUser user) throws Exception {
        startCall(activity, callType, user);
    }

    private void handleChatErrorAutoDispose(Activity activity, long userId, PriceProvider priceProvider, Throwable error) throws Exception {
        handleCallError(activity, userId, error, priceProvider);
    }

    public static TUser passThroughVideoUser(TUser user, Boolean v) throws Exception {
        return user;
    }

    /**
     * Requests media type 2, with matchMode and priceMode passed on as given, a null priceMode
     * included.
     */
    public static SingleSource<TUser> fetchVideoCall(long userId, boolean matchMode, Integer priceMode, TUser user) throws Exception {
        return CallRequestManager.getInstance().startVideoCall(userId, 2, matchMode, priceMode).map(v -> passThroughVideoUser(user, v));
    }

    /**
     * Called from doFinally in callVideo; it has the same onStart body as hideChatLoading and
     * hideVoiceLoading.
     */
    public static void hideVideoLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Opens the video room with room type 1.
     */
    private void startVideoChat(Activity activity, TUser user) throws Exception {
        startCall(activity, 1, user);
    }

    private void handleVideoError(Activity activity, long userId, PriceProvider priceProvider, Throwable error) throws Exception {
        handleCallError(activity, userId, error, priceProvider);
    }

    /**
     * Used when callVideo has an owner; its body matches startVideoChat.
     */
    private void startVideoChatAutoDispose(Activity activity, TUser user) throws Exception {
        startCall(activity, 1, user);
    }

    private void handleVideoErrorAutoDispose(Activity activity, long userId, PriceProvider priceProvider, Throwable error) throws Exception {
        handleCallError(activity, userId, error, priceProvider);
    }

    /**
     * Ignores v like the other pass-through methods, so a successful voice request delivers the
     * user loaded first.
     */
    public static TUser passThroughVoiceUser(TUser user, Boolean v) throws Exception {
        return user;
    }

    /**
     * Same request as fetchVideoCall, but with media type 1.
     */
    public static SingleSource<TUser> fetchVoiceCall(long userId, boolean matchMode, Integer priceMode, TUser user) throws Exception {
        return CallRequestManager.getInstance().startVideoCall(userId, 1, matchMode, priceMode).map(v -> passThroughVoiceUser(user, v));
    }

    /**
     * Called from doFinally in callVoice to send the onStart that pairs with its onStop.
     */
    public static void hideVoiceLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Goes through startVoiceCall rather than startCall, so voice calls open their own route.
     */
    private void startVoiceChat(Activity activity, TUser user) throws Exception {
        startVoiceCall(activity, user);
    }

    private void handleVoiceError(Activity activity, long userId, PriceProvider priceProvider, Throwable error) throws Exception {
        handleCallError(activity, userId, error, priceProvider);
    }

    /**
     * Used when callVoice has an owner; its body matches startVoiceChat.
     */
    private void startVoiceChatAutoDispose(Activity activity, TUser user) throws Exception {
        startVoiceCall(activity, user);
    }

    private void handleVoiceErrorAutoDispose(Activity activity, long userId, PriceProvider priceProvider, Throwable error) throws Exception {
        handleCallError(activity, userId, error, priceProvider);
    }
}
