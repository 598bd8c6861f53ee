/*
 * Keeps a creation-ordered list of every live activity in the process and offers one launch method
 * per screen, most of which build an explicit Intent and pass it to ActivityStarter. The
 * constructor registers application-wide lifecycle callbacks: each created activity is appended to
 * the shared activities list and each destroyed one is removed. Before a chat screen or a
 * call-room screen is appended, finishAbove closes the oldest tracked screen of the same group and
 * everything opened after it, so that group keeps a single screen on the stack. Most launchers
 * fill extras through the target activity's own static bundle factory and add flags only where the
 * stack must be reset or reused. handle() restarts the app at the splash screen in a cleared task,
 * and openUserHome asks MainRepository for the user's ban state before opening the home page. Only
 * activities created after the first getInstance call are tracked, because the callbacks are
 * registered at construction.
 */
package app.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.api.ActivityHandler;
import app.api.Logger;
import app.inject.ServiceLocator;
import app.model5.MediaFileItem;
import app.model.FilterParams;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import app.user2.MainRepository;
import app.util.ActivityStarter;

import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;
import com.evdarex.sliao.ui.SplashActivity;
import com.evdarex.sliao.ui.beauty.activities.FUChatActivity;
import com.evdarex.sliao.ui.call.view.CallMatchActivity;
import com.evdarex.sliao.ui.call.view.CallVideoRoomActivity;
import com.evdarex.sliao.ui.call.view.CallLantaRenActivity;
import com.evdarex.sliao.ui.call.view.VideoMatchActivity;
import com.evdarex.sliao.ui.call.view.VoiceMatchActivity;
import com.evdarex.sliao.ui.common.CommonModifyActivity;
import com.evdarex.sliao.ui.common.CommonShareFriendsActivity;
import com.evdarex.sliao.ui.common.VideoPlayerDetailedActivity;
import com.evdarex.sliao.ui.common.web.WebActivity;
import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;
import com.evdarex.sliao.ui.dynamic.DynamicRecordVoiceActivity;
import com.evdarex.sliao.ui.dynamic.DynamicReleaseActivity;
import com.evdarex.sliao.ui.home.RoomUserScreenActivity;
import com.evdarex.sliao.ui.home.rankList.RankListActivity;
import com.evdarex.sliao.ui.home.rankList.RankListRulerActivity;
import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.message.GreetConversationsActivity;
import com.evdarex.sliao.ui.message.MessageHelpActivity;
import com.evdarex.sliao.ui.message.MessageInteractionActivity;
import com.evdarex.sliao.ui.message.MessageNoticeActivity;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.message.family.CreateFamilyActivity;
import com.evdarex.sliao.ui.message.family.FamilyApplyListActivity;
import com.evdarex.sliao.ui.message.family.FamilyChatActivity;
import com.evdarex.sliao.ui.message.family.FamilyDetailActivity;
import com.evdarex.sliao.ui.message.family.FamilyMemberListActivity;
import com.evdarex.sliao.ui.message.family.FamilyRankListActivity;
import com.evdarex.sliao.ui.message.family.FamilySearchActivity;
import com.evdarex.sliao.ui.message.family.FamilySendGiftUserListActivity;
import com.evdarex.sliao.ui.message.family.FamilySettingActivity;
import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;
import com.evdarex.sliao.ui.message.square.SquareChatActivity;
import com.evdarex.sliao.ui.message.square.SquareUserListActivity;
import com.evdarex.sliao.ui.mine.AboutUsActivity;
import com.evdarex.sliao.ui.mine.AccountSettingsActivity;
import com.evdarex.sliao.ui.mine.AuthenticationActivity;
import com.evdarex.sliao.ui.mine.BagDetailActivity;
import com.evdarex.sliao.ui.mine.BindCodeActivity;
import com.evdarex.sliao.ui.mine.BindPhoneActivity;
import com.evdarex.sliao.ui.mine.CancellationActivity;
import com.evdarex.sliao.ui.mine.CoinDetailActivity;
import com.evdarex.sliao.ui.mine.CoinExchangeActivity;
import com.evdarex.sliao.ui.mine.CoinExchangeDetailActivity;
import com.evdarex.sliao.ui.mine.EditInformationActivity;
import com.evdarex.sliao.ui.mine.FansFollowActivity;
import com.evdarex.sliao.ui.mine.FeedbackActivity;
import com.evdarex.sliao.ui.mine.GreetSettingActivity;
import com.evdarex.sliao.ui.mine.GuardianActivity;
import com.evdarex.sliao.ui.mine.MatchRecordActivity;
import com.evdarex.sliao.ui.mine.ModifyCommonActivity;
import com.evdarex.sliao.ui.mine.ModifyPwdActivity;
import com.evdarex.sliao.ui.mine.ModifyUserSignActivity;
import com.evdarex.sliao.ui.mine.MyAuthenticationActivity;
import com.evdarex.sliao.ui.mine.MyBackpackActivity;
import com.evdarex.sliao.ui.mine.MyBindCodeListActivity;
import com.evdarex.sliao.ui.mine.MyBlockListActivity;
import com.evdarex.sliao.ui.mine.MyIncomeActivity;
import com.evdarex.sliao.ui.mine.MyLevelActivity;
import com.evdarex.sliao.ui.mine.MyRealAuthenticationActivity;
import com.evdarex.sliao.ui.mine.MyRealRGAuthenticationActivity;
import com.evdarex.sliao.ui.mine.MyVipActivity;
import com.evdarex.sliao.ui.mine.MyVisitorListActivity;
import com.evdarex.sliao.ui.mine.MyYingShengkListActivity;
import com.evdarex.sliao.ui.mine.NewMessageSettingsActivity;
import com.evdarex.sliao.ui.mine.NotificationSettingsActivity;
import com.evdarex.sliao.ui.mine.RechargeActivity;
import com.evdarex.sliao.ui.mine.RechargeSettingActivity;
import com.evdarex.sliao.ui.mine.SetPwdActivity;
import com.evdarex.sliao.ui.mine.SetYouthModePwdActivity;
import com.evdarex.sliao.ui.mine.SettingActivity;
import com.evdarex.sliao.ui.mine.UserChatEditActivity;
import com.evdarex.sliao.ui.mine.UserShareActivity;
import com.evdarex.sliao.ui.mine.UserUploadVideoActivity;
import com.evdarex.sliao.ui.mine.ViolationUserListActivity;
import com.evdarex.sliao.ui.mine.VoiceIdentifyActivity;
import com.evdarex.sliao.ui.mine.VoiceSubmitActivity;
import com.evdarex.sliao.ui.mine.WechatSettingActivity;
import com.evdarex.sliao.ui.mine.WxBuyDetailActivity;
import com.evdarex.sliao.ui.mine.YouthModeActivity;
import com.evdarex.sliao.ui.room.games.eggs.RoomGoldenEggActivity;
import com.evdarex.sliao.ui.room.games.eggs.exchangeGift.KnapsackMelnoLinActivity;
import com.evdarex.sliao.ui.user.ReportActivity;
import com.evdarex.sliao.ui.user.UserAlbumEditActivity;
import com.evdarex.sliao.ui.user.UserBaseInformationActivity;
import com.evdarex.sliao.ui.user.UserDynamicActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.user.UserMedalWallActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.verify.LoginCodeActivity;
import com.evdarex.sliao.ui.verify.LoginForgetPasswordActivity;
import com.evdarex.sliao.ui.verify.LoginSetSexActivity;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Used as a process-wide singleton through getInstance. Each run of the public constructor
 * registers its own set of lifecycle callbacks, so a second instance would keep a second list and
 * apply the finishing rules a second time.
 */
public final class AppNavigator implements ActivityHandler {
    /**
     * Filled lazily by getInstance and null until the first call; no activity is tracked before
     * then.
     */
    public static AppNavigator instance = null;

    /**
     * Every activity created after registration, oldest first. onActivityCreated appends, and
     * onActivityDestroyed and finishAbove remove. finishAbove relies on this order to treat higher
     * indices as screens opened on top of lower ones.
     */
    public final List<Activity> activities = new LinkedList<>();
    /**
     * Screens treated as one group. Creating any of them first closes a tracked member of the
     * group and every screen opened after it, so a private, family or square chat replaces any
     * chat already open. closeChat uses the same group. Matching uses isInstance, so subclasses
     * count as members.
     */
    public final Class<?>[] chatClasses = {SquareChatActivity.class, FamilyChatActivity.class, PrivateChatActivity.class,};
    /**
     * Call-room group, handled like chatClasses. Opening either room closes a tracked room of
     * either kind and all screens above it.
     */
    public final Class<?>[] callRoomClasses = {CallLantaRenActivity.class, CallVideoRoomActivity.class,};

    public AppNavigator() {
        // Utils.getApp() supplies the Application, so these callbacks run for every activity in
        // the process from now on, not only for screens launched through this class.
        Utils.getApp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                // Runs before the new activity is appended, so finishAbove only sees older screens
                // and cannot finish the one being created. Example: list [Main, PrivateChat A,
                // UserHome]; creating PrivateChat B finishes and removes UserHome, then A, which
                // leaves [Main], and B is then appended to give [Main, PrivateChat B].
                if (isInstanceOfAny(chatClasses, activity)) {
                    finishAbove(chatClasses);
                } else if (isInstanceOfAny(callRoomClasses, activity)) {
                    finishAbove(callRoomClasses);
                }
                // Appending after the cleanup keeps the list in creation order, with the newest
                // screen last.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Removes by equality. If finishAbove already took the entry out, this does
                // nothing, because List.remove returns false for an absent element.
                activities.remove(activity);
            }

            // The remaining callbacks exist only to satisfy the interface and do nothing. Tracking
            // depends on the create and destroy events alone.
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }
        });
    }

    /**
     * The first call builds the navigator and registers the callbacks, and later calls return that
     * same object. Calling it early, for example at app start, decides which activities get
     * tracked.
     */
    public static AppNavigator getInstance() {
        if (instance == null) {
            instance = new AppNavigator();
        }
        return instance;
    }

    // Finishes and removes the first tracked activity of the given classes and everything opened after it.
    public final void finishAbove(@NonNull Class<?>[] klasses) {
        // Size is read once, although the inner loop shrinks the list. The method returns straight
        // after the inner loop, so the stale size is never used again.
        int size = activities.size();
        // Scans from the oldest entry, so the first match is the lowest matching screen on the
        // stack. Everything from it to the top is closed, including any later matches.
        for (int i = 0; i < size; i++) {
            if (isInstanceOfAny(klasses, activities.get(i))) {
                // Walks from the top down so that remove(j) never shifts an index still to be
                // visited. Example: size 5 and a match at i 2 removes indices 4, 3 and 2 in that
                // order, leaving 2 entries.
                for (int j = size - 1; j >= i; j--) {
                    Activity activity = activities.get(j);
                    // finish() is skipped for screens already finishing, but the entry is removed
                    // either way. The later onActivityDestroyed for that screen then finds nothing
                    // to remove.
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    activities.remove(j);
                }
                // Only the first match is handled. When nothing matches, the list and the screens
                // are left untouched.
                return;
            }
        }
    }

    /**
     * Returns true if obj is an instance of any listed class or of a subclass of one. An empty
     * array always gives false.
     */
    public final boolean isInstanceOfAny(@NonNull Class<?>[] klasses, @NonNull Object obj) {
        for (Class<?> klass : klasses) {
            if (klass.isInstance(obj)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(@NonNull Activity activity) {
        // ActivityHandler hook: restarts the app at SplashActivity. The passed activity is used
        // only as the context for the Intent.
        Intent intent = new Intent(activity, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK finishes every activity in the existing task before the splash
        // starts. As each one is destroyed, the callbacks remove it from the list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityStarter.getInstance().startActivity(activity, intent);
    }

    public void toLoginSetSex(@NonNull Activity from) {
        Intent intent = new Intent(from, LoginSetSexActivity.class);
        // The bundle comes from the target's own factory, so the extra keys and default values
        // stay defined in LoginSetSexActivity.
        intent.putExtras(LoginSetSexActivity.createDefaultBundle());
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toLoginSetSexWithInfo(@NonNull Activity from, int sex, String nickName, String avatar) {
        Intent intent = new Intent(from, LoginSetSexActivity.class);
        // Same screen as toLoginSetSex, but sex, nickname and avatar go unchanged into
        // LoginSetSexActivity.createBundle in place of the defaults.
        intent.putExtras(LoginSetSexActivity.createBundle(sex, nickName, avatar));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    // 更新资料
    public void toEditInformation(@NonNull Activity from) {
        Intent intent = new Intent(from, EditInformationActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    // 编辑资料并返回结果
    public void toEditInformationForResult(@NonNull Activity from, int requestCode) {
        Intent intent = new Intent(from, EditInformationActivity.class);
        // The same screen as toEditInformation, started for a result. The caller matches the reply
        // by requestCode.
        ActivityStarter.getInstance().startActivityForResult(from, intent, requestCode);
    }

    public void toLoginDefault(@NonNull Activity from) {
        // Both this method and toLoginForbidden pass fromHome as false. Only a direct call to
        // toLogin can set it to true.
        toLogin(from, false, null);
    }

    public void toLoginForbidden(@NonNull Activity from, @Nullable LoginForbiddenException.Data data) {
        // data may be null, and then the launch is identical to toLoginDefault.
        toLogin(from, false, data);
    }

    public void toLogin(@NonNull Activity from, boolean fromHome, @Nullable LoginForbiddenException.Data data) {
        Intent intent = new Intent(from, LoginActivity.class);
        // Clears the whole task so that no earlier screen stays beneath the login screen. The
        // tracked list empties as those activities are destroyed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // fromHome and the optional ban data go to LoginActivity.createArguments, which owns the
        // extra keys.
        intent.putExtras(LoginActivity.createArguments(fromHome, data));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toLoginCode(@NonNull Activity from, String phone) {
        Intent intent = new Intent(from, LoginCodeActivity.class);
        // phone is passed to LoginCodeActivity.newArgs exactly as given, with no check here.
        intent.putExtras(LoginCodeActivity.newArgs(phone));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toLoginForgetPassword(@NonNull Activity from) {
        Intent intent = new Intent(from, LoginForgetPasswordActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toBeautyChat(@NonNull Activity from) {
        Intent intent = new Intent(from, FUChatActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMainFlagged(@NonNull Activity from, boolean fromSplash) {
        Intent intent = new Intent(from, MainActivity.class);
        // Main becomes the root of a new, cleared task, unlike toMainWithTab, which reuses an
        // existing Main. Tab and sub-tab are -1, the same values toMain passes.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(MainActivity.newArguments(fromSplash, -1, -1));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toVoiceMatch(@NonNull Activity from, boolean fromCallOther) {
        Intent intent = new Intent(from, VoiceMatchActivity.class);
        // Voice and video matching share CallMatchActivity.createArguments. Besides the target
        // class, the first argument (1 here, 2 in toVideoMatch) is the only value that differs
        // between the two launches.
        intent.putExtras(CallMatchActivity.createArguments(1, fromCallOther));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toVideoMatch(@NonNull Activity from, boolean fromCallOther) {
        Intent intent = new Intent(from, VideoMatchActivity.class);
        // Mode 2 with the video match screen; fromCallOther is passed through as given.
        intent.putExtras(CallMatchActivity.createArguments(2, fromCallOther));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMain(@NonNull Activity from) {
        // toMain calls toMainTab with -1, which calls toMainWithTab with sub-tab -1, so every one
        // of these paths reaches MainActivity through the single-top, clear-top launch.
        toMainTab(from, -1);
    }

    public void toMainTab(@NonNull Activity from, int tab) {
        toMainWithTab(from, tab, -1);
    }

    public void toMessageHelp(@NonNull Activity from) {
        Intent intent = new Intent(from, MessageHelpActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMessageInteraction(@NonNull Activity from) {
        Intent intent = new Intent(from, MessageInteractionActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toPrivateChat(@NonNull Activity from, long otherId, boolean enableSendGift) {
        // Opening this screen triggers the chat-group rule in onActivityCreated: any tracked chat
        // screen, and everything above it, is finished first.
        Intent intent = new Intent(from, PrivateChatActivity.class);
        intent.putExtras(PrivateChatActivity.createBundle(otherId, enableSendGift));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toFamilyChat(@NonNull Activity from, long familyId, @NonNull String familyName) {
        Intent intent = new Intent(from, FamilyChatActivity.class);
        // Family chat belongs to the chat group too, so it replaces any open private or square
        // chat. familyName travels in the bundle with the id.
        intent.putExtras(FamilyChatActivity.newArguments(familyId, familyName));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toFamilyApplyList(@NonNull Activity from, long familyId) {
        Intent intent = new Intent(from, FamilyApplyListActivity.class);
        intent.putExtras(FamilyApplyListActivity.createArguments(familyId));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toFamilyDetail(@NonNull Activity from, long familyId) {
        Intent intent = new Intent(from, FamilyDetailActivity.class);
        // familyId goes into the bundle unchanged. Like the other family screens, nothing here
        // checks the value.
        intent.putExtras(FamilyDetailActivity.buildArguments(familyId));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toFamilyMemberList(@NonNull Activity from, long familyId, boolean showVisitor, boolean exchangePatriarch) {
        Intent intent = new Intent(from, FamilyMemberListActivity.class);
        // Both flags go straight into the bundle. What they change is decided by
        // FamilyMemberListActivity.
        intent.putExtras(FamilyMemberListActivity.buildArguments(familyId, showVisitor, exchangePatriarch));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toFamilySetting(@NonNull Activity from, long familyId) {
        Intent intent = new Intent(from, FamilySettingActivity.class);
        intent.putExtras(FamilySettingActivity.createBundle(familyId));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toFamilyRankList(@NonNull Activity from, long familyId) {
        Intent intent = new Intent(from, FamilyRankListActivity.class);
        intent.putExtras(FamilyRankListActivity.buildArguments(familyId));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toFamilySendGiftUserList(@NonNull Activity from, int requestCode, long familyId, ArrayList<TUser> users) {
        Intent intent = new Intent(from, FamilySendGiftUserListActivity.class);
        // The current user list is handed to the picker, and the selection comes back in a result
        // matched by requestCode.
        intent.putExtras(FamilySendGiftUserListActivity.buildArguments(familyId, users));
        ActivityStarter.getInstance().startActivityForResult(from, intent, requestCode);
    }

    public void toFamilySearch(@NonNull Activity from) {
        Intent intent = new Intent(from, FamilySearchActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toHomeFamily(@NonNull Activity from) {
        Intent intent = new Intent(from, HomeFamilyActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toCreateFamily(@NonNull Activity from) {
        Intent intent = new Intent(from, CreateFamilyActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toSquareChat(@NonNull Activity from, String id) {
        Intent intent = new Intent(from, SquareChatActivity.class);
        // Square chat is also a member of chatClasses, so creating it closes any tracked private
        // or family chat and all screens above that chat.
        intent.putExtras(SquareChatActivity.newArgs(id));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toSquareUserList(@NonNull Activity from, int requestCode, @NonNull ArrayList<TUser> selectedUsers) {
        Intent intent = new Intent(from, SquareUserListActivity.class);
        // The already-selected users go to the picker, and the new selection returns as a result
        // tagged with requestCode.
        intent.putExtras(SquareUserListActivity.createArgs(selectedUsers));
        ActivityStarter.getInstance().startActivityForResult(from, intent, requestCode);
    }

    public void toFansFollow(@NonNull Activity from, int defaultTabIndex) {
        Intent intent = new Intent(from, FansFollowActivity.class);
        // defaultTabIndex is passed through unchecked. Its valid range is defined by
        // FansFollowActivity.
        intent.putExtras(FansFollowActivity.newArguments(defaultTabIndex));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toUserChatEdit(@NonNull Activity from, long userId) {
        Intent intent = new Intent(from, UserChatEditActivity.class);
        // userId goes into the bundle through the screen's createArguments.
        intent.putExtras(UserChatEditActivity.createArguments(userId));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    /**
     * The settings screens from here on take no arguments. Their Intent holds only the target
     * class and is started as a normal push on the current task.
     */
    public void toSetting(@NonNull Activity from) {
        Intent intent = new Intent(from, SettingActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toFeedback(@NonNull Activity from) {
        Intent intent = new Intent(from, FeedbackActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toAccountSettings(@NonNull Activity from) {
        Intent intent = new Intent(from, AccountSettingsActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toNewMessageSettings(@NonNull Activity from) {
        Intent intent = new Intent(from, NewMessageSettingsActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toNotificationSettings(@NonNull Activity from) {
        Intent intent = new Intent(from, NotificationSettingsActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toWechatSetting(@NonNull Activity from) {
        Intent intent = new Intent(from, WechatSettingActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toGreetSetting(@NonNull Activity from) {
        Intent intent = new Intent(from, GreetSettingActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toYouthMode(@NonNull Activity from) {
        Intent intent = new Intent(from, YouthModeActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMyVip(@NonNull Activity from) {
        Intent intent = new Intent(from, MyVipActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMyLevel(@NonNull Activity from, int defaultTabIndex) {
        Intent intent = new Intent(from, MyLevelActivity.class);
        // defaultTabIndex is forwarded unchanged to MyLevelActivity.createArguments.
        intent.putExtras(MyLevelActivity.createArguments(defaultTabIndex));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMyBackpack(@NonNull Activity from) {
        Intent intent = new Intent(from, MyBackpackActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toBagDetail(@NonNull Activity from) {
        Intent intent = new Intent(from, BagDetailActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toKnapsackMelnoLin(@NonNull Activity from) {
        Intent intent = new Intent(from, KnapsackMelnoLinActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toBeautyChatEntry(@NonNull Activity from) {
        // Delegates to toBeautyChat, so both entries open FUChatActivity with no extras.
        toBeautyChat(from);
    }

    public void toMyVisitorList(@NonNull Activity from) {
        Intent intent = new Intent(from, MyVisitorListActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMatchRecord(@NonNull Activity from, int gender) {
        Intent intent = new Intent(from, MatchRecordActivity.class);
        // gender is forwarded as an int to MatchRecordActivity.newArguments. No mapping of values
        // happens here.
        intent.putExtras(MatchRecordActivity.newArguments(gender));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMyIncome(@NonNull Activity from) {
        Intent intent = new Intent(from, MyIncomeActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMyYingShengkList(@NonNull Activity from) {
        Intent intent = new Intent(from, MyYingShengkListActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toViolationUserList(@NonNull Activity from) {
        Intent intent = new Intent(from, ViolationUserListActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toCoinExchange(@NonNull Activity from) {
        Intent intent = new Intent(from, CoinExchangeActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toCoinExchangeDetail(@NonNull Activity from) {
        Intent intent = new Intent(from, CoinExchangeDetailActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toRecharge(@NonNull Activity from, Long userId) {
        Intent intent = new Intent(from, RechargeActivity.class);
        // userId is a boxed Long, so a null value is passed to RechargeActivity.createArguments as
        // is.
        intent.putExtras(RechargeActivity.createArguments(userId));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toGuardian(@NonNull Activity from) {
        Intent intent = new Intent(from, GuardianActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toGreetConversations(@NonNull Activity from) {
        Intent intent = new Intent(from, GreetConversationsActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMyBlockList(@NonNull Activity from) {
        Intent intent = new Intent(from, MyBlockListActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toDiamondCoinDetail(@NonNull Activity from) {
        Intent intent = new Intent(from, CoinDetailActivity.class);
        // Type 1, with a title read from the app's string resources through Utils.getApp() at call
        // time.
        intent.putExtras(CoinDetailActivity.createArguments(1,
                com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_coin_detail_title_diamond)));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toCoinDetailLiaobi(@NonNull Activity from) {
        Intent intent = new Intent(from, CoinDetailActivity.class);
        // Same screen as toDiamondCoinDetail, but with type 2 and its own title string.
        intent.putExtras(CoinDetailActivity.createArguments(2,
                com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_coin_detail_title_liaobi)));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toAboutUs(@NonNull Activity from) {
        Intent intent = new Intent(from, AboutUsActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toUserTask(@NonNull Activity from) {
        Intent intent = new Intent(from, UserTaskActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toRankList(@NonNull Activity from, int defaultTabIndex) {
        Intent intent = new Intent(from, RankListActivity.class);
        // defaultTabIndex is forwarded unchanged.
        intent.putExtras(RankListActivity.createArguments(defaultTabIndex));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toRankListRuler(@NonNull Activity from, int time) {
        Intent intent = new Intent(from, RankListRulerActivity.class);
        // time goes unchanged into RankListRulerActivity.createArguments.
        intent.putExtras(RankListRulerActivity.createArguments(time));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toUserShare(@NonNull Activity from) {
        Intent intent = new Intent(from, UserShareActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMainWithTab(@NonNull Activity from, int tab, int subTabIndex) {
        Intent intent = new Intent(from, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP: if a MainActivity is already in the task, the screens above
        // it are finished and that instance receives the new Intent instead of a second Main being
        // created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // fromSplash is always false here. Only toMainFlagged sets it, through its own argument.
        intent.putExtras(MainActivity.newArguments(false, tab, subTabIndex));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toCallLantaRen(@NonNull Activity from, TUser user, int diamond, int maxTime, boolean bExtend) {
        Intent intent = new Intent(from, CallLantaRenActivity.class);
        // A call-room screen: creating it closes any tracked CallLantaRen or CallVideoRoom and
        // every screen opened after it.
        intent.putExtras(CallLantaRenActivity.newArguments(user, diamond, maxTime, bExtend));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toCallVideoRoom(@NonNull Activity from, TUser user, int diamond, int maxTime, boolean bExtend) {
        Intent intent = new Intent(from, CallVideoRoomActivity.class);
        // Same call-room rule as toCallLantaRen. The user, diamond, maxTime and bExtend values go
        // unchanged into the bundle.
        intent.putExtras(CallVideoRoomActivity.createArguments(user, diamond, maxTime, bExtend));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toAuthentication(@NonNull Activity from) {
        Intent intent = new Intent(from, AuthenticationActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMyAuthentication(@NonNull Activity from) {
        Intent intent = new Intent(from, MyAuthenticationActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMyRealAuthentication(@NonNull Activity from) {
        Intent intent = new Intent(from, MyRealAuthenticationActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMessageNotice(@NonNull Activity from) {
        Intent intent = new Intent(from, MessageNoticeActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toMyBindCodeList(@NonNull Activity from) {
        Intent intent = new Intent(from, MyBindCodeListActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toReportDefault(@NonNull Activity from, long otherUserId) {
        // Passes null for presetTypeIndex. toReport takes a boxed Integer so that null can reach
        // ReportActivity.newArguments.
        toReport(from, otherUserId, null);
    }

    public void toReport(@NonNull Activity from, long otherUserId, Integer presetTypeIndex) {
        Intent intent = new Intent(from, ReportActivity.class);
        intent.putExtras(ReportActivity.newArguments(otherUserId, presetTypeIndex));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void openUrl(@NonNull Activity from, String url) {
        // An implicit ACTION_VIEW Intent: the system, not this class, picks which app opens the
        // URI. The url string is parsed as given.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toSetPwd(@NonNull Activity from) {
        Intent intent = new Intent(from, SetPwdActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toSetYouthModePwdEmpty(@NonNull Activity from) {
        Intent intent = new Intent(from, SetYouthModePwdActivity.class);
        // Mode 0 with a null password. toSetYouthModePwd passes mode 1 with the given password.
        intent.putExtras(SetYouthModePwdActivity.createArguments(0, null));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toSetYouthModePwd(@NonNull Activity from, String pwd) {
        Intent intent = new Intent(from, SetYouthModePwdActivity.class);
        intent.putExtras(SetYouthModePwdActivity.createArguments(1, pwd));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toAuthenticationWithFlag(@NonNull Activity from, boolean fromSinge) {
        Intent intent = new Intent(from, AuthenticationActivity.class);
        // fromSinge goes into the bundle through AuthenticationActivity.createArguments and is
        // also written to the debug log below.
        intent.putExtras(AuthenticationActivity.createArguments(fromSinge));
        Log.d("跳转", "跳转赋值" + fromSinge);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    /**
     * Static, unlike the other launchers, so callers use it without getInstance. The Intent
     * carries no extras.
     */
    public static void toWxBuyDetail(@NonNull Activity from) {
        Intent intent = new Intent(from, WxBuyDetailActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toModifyCommon(@NonNull Activity from, int type, Integer requestCode, String customTitle, String customHint) {
        Intent intent = new Intent(from, CommonModifyActivity.class);
        intent.putExtras(CommonModifyActivity.createArguments(type, customTitle, customHint));
        // A null requestCode means a plain start. Any value, including 0, starts the screen for a
        // result.
        if (requestCode == null) {
            ActivityStarter.getInstance().startActivity(from, intent);
        } else {
            ActivityStarter.getInstance().startActivityForResult(from, intent, requestCode);
        }
    }

    public void toModifyCommonInfo(@NonNull Activity from, int type, String title, String content) {
        Intent intent = new Intent(from, ModifyCommonActivity.class);
        // A different screen from toModifyCommon: ModifyCommonActivity receives type, title and
        // content and is never started for a result.
        intent.putExtras(ModifyCommonActivity.newArguments(type, title, content));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toModifyUserSign(@NonNull Activity from) {
        Intent intent = new Intent(from, ModifyUserSignActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toModifyPwd(@NonNull Activity from) {
        Intent intent = new Intent(from, ModifyPwdActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toBindPhone(@NonNull Activity from, int type, String phone, String buttonText) {
        Intent intent = new Intent(from, BindPhoneActivity.class);
        // type, phone and button text are forwarded as given. Which type shows what is decided by
        // BindPhoneActivity.
        intent.putExtras(BindPhoneActivity.createArguments(type, phone, buttonText));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    // Opens the user's home page unless the user is banned.
    @SuppressLint("CheckResult")
    public void openUserHome(@NonNull Activity from, long userId) {
        // Both branches run the same ban check. Only this one binds the subscription to from's
        // lifecycle, so it is disposed at ON_DESTROY and the result callback does not run for a
        // destroyed screen.
        if (from instanceof LifecycleOwner) {
            // The query holds exactly one id, and the reply's first user entry is read as that
            // user.
            MainRepository.getInstance()
                    .fetchBanState(Collections.singletonList(userId))
                    .observeOn(SchedulerProvider.get())
                    .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) from, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(banState -> {
                        // A banned user gets a short message and no navigation. Otherwise
                        // UserHomeActivity opens with the id.
                        if (banState.getUsers()[0].getBanned()) {
                            ServiceLocator.get(Logger.class).showShort(R.string.app_message_user_is_ban);
                        } else {
                            Intent intent = new Intent(from, UserHomeActivity.class);
                            intent.putExtras(UserHomeActivity.newArguments(userId));
                            ActivityStarter.getInstance().startActivity(from, intent);
                        }
                    }, ServiceLocator.get(Logger.class)::error);
        } else {
            // A from that is not a LifecycleOwner gets the same flow without auto-dispose, so the
            // subscription is not tied to from's lifecycle.
            MainRepository.getInstance()
                    .fetchBanState(Collections.singletonList(userId))
                    .observeOn(SchedulerProvider.get())
                    .subscribe(banState -> {
                        if (banState.getUsers()[0].getBanned()) {
                            ServiceLocator.get(Logger.class).showShort(R.string.app_message_user_is_ban);
                        } else {
                            Intent intent = new Intent(from, UserHomeActivity.class);
                            intent.putExtras(UserHomeActivity.newArguments(userId));
                            ActivityStarter.getInstance().startActivity(from, intent);
                        }
                    }, ServiceLocator.get(Logger.class)::error);
        }
    }

    public void toMyRealRGAuthentication(@NonNull Activity from) {
        Intent intent = new Intent(from, MyRealRGAuthenticationActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toUserAlbumEdit(@NonNull Activity from, long userId) {
        Intent intent = new Intent(from, UserAlbumEditActivity.class);
        // The flag is false here. toUserAlbumEditWithFlag lets the caller choose it.
        intent.putExtras(UserAlbumEditActivity.createArguments(userId, false));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toCancellation(@NonNull Activity from) {
        Intent intent = new Intent(from, CancellationActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toUserAlbumEditWithFlag(@NonNull Activity from, long userId, boolean flag) {
        Intent intent = new Intent(from, UserAlbumEditActivity.class);
        intent.putExtras(UserAlbumEditActivity.createArguments(userId, flag));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toWeb(@NonNull Activity from, String url) {
        // Passes a null title, which WebActivity.createArguments receives as is.
        toWebWithTitle(from, url, null);
    }

    public void toWebWithTitle(@NonNull Activity from, String url, String title) {
        Intent intent = new Intent(from, WebActivity.class);
        intent.putExtras(WebActivity.createArguments(url, title));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toUserMedalWall(@NonNull Activity from, long userId) {
        Intent intent = new Intent(from, UserMedalWallActivity.class);
        intent.putExtras(UserMedalWallActivity.newArguments(userId));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toUserUploadVideo(@NonNull Activity from, boolean isFrom) {
        Intent intent = new Intent(from, UserUploadVideoActivity.class);
        intent.putExtras(UserUploadVideoActivity.createArguments(isFrom));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toVideoPlayerDetailed(@NonNull Activity from, MediaFileItem item) {
        Intent intent = new Intent(from, VideoPlayerDetailedActivity.class);
        intent.putExtras(VideoPlayerDetailedActivity.createArguments(item));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toRoomUserScreen(
            @NonNull Activity from,
            int requestCode,
            app.model.FilterParams filterParams) {
        Intent intent = new Intent(from, RoomUserScreenActivity.class);
        intent.putExtras(RoomUserScreenActivity.createArgs(filterParams));
        ActivityStarter.getInstance().startActivityForResult(from, intent, requestCode);
    }

    public void toUserDynamic(@NonNull Activity from, long userId) {
        Intent intent = new Intent(from, UserDynamicActivity.class);
        intent.putExtras(UserDynamicActivity.createArguments(userId));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toBindCode(@NonNull Activity from) {
        Intent intent = new Intent(from, BindCodeActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toVoiceSubmit(@NonNull Activity from, String path, long duration, int requestCode) {
        Intent intent = new Intent(from, VoiceSubmitActivity.class);
        // duration is multiplied by 1000 before it goes into the bundle. Example: 15 becomes
        // 15000.
        intent.putExtras(VoiceSubmitActivity.createArguments(path, duration * 1000));
        ActivityStarter.getInstance().startActivityForResult(from, intent, requestCode);
    }

    public void toDynamicDetail(@NonNull Activity from, long dynamicId, boolean isEdit) {
        Intent intent = new Intent(from, DynamicDetailActivity.class);
        intent.putExtras(DynamicDetailActivity.createArguments(dynamicId, isEdit));
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toDynamicDetailForResult(@NonNull Activity from, ActivityResultLauncher<Intent> launcher, long dynamicId, boolean isEdit) {
        Intent intent = new Intent(from, DynamicDetailActivity.class);
        intent.putExtras(DynamicDetailActivity.createArguments(dynamicId, isEdit));
        // Uses the caller's ActivityResultLauncher instead of a request code. The result comes
        // back to that launcher's callback.
        ActivityStarter.getInstance().startActivityForResultWithLauncher(from, launcher, intent);
    }

    public void toDynamicRecordVoice(@NonNull Activity from, int requestCode, String filePath) {
        Intent intent = new Intent(from, DynamicRecordVoiceActivity.class);
        intent.putExtras(DynamicRecordVoiceActivity.buildArguments(filePath));
        ActivityStarter.getInstance().startActivityForResult(from, intent, requestCode);
    }

    public void toDynamicRelease(@NonNull Activity from) {
        Intent intent = new Intent(from, DynamicReleaseActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toRechargeSetting(@NonNull Activity from) {
        Intent intent = new Intent(from, RechargeSettingActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toVoiceIdentify(@NonNull Activity from) {
        Intent intent = new Intent(from, VoiceIdentifyActivity.class);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    public void toRoomGoldenEggDefault(@NonNull Activity from, boolean isClick) {
        // Starts with hammerType 0.
        toRoomGoldenEgg(from, isClick, 0);
    }

    public void toRoomGoldenEgg(@NonNull Activity from, boolean isClick, int hammerType) {
        Intent intent = new Intent(from, RoomGoldenEggActivity.class);
        // The bundle is built into a local variable but applied the same way as for other screens.
        Bundle bundle = RoomGoldenEggActivity.createArguments(isClick, hammerType);
        intent.putExtras(bundle);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    /**
     * Another user's base information (age, job, hometown, tags ...).
     */
    public void toUserInfo(@NonNull Activity from, long userId) {
        Intent intent = new Intent(from, UserBaseInformationActivity.class);
        // Unlike most screens, the id is put directly under the target's EXTRA_USER_ID key instead
        // of through a bundle factory.
        intent.putExtra(UserBaseInformationActivity.EXTRA_USER_ID, userId);
        ActivityStarter.getInstance().startActivity(from, intent);
    }

    /**
     * Closes the given screen when it is one of the chat screens, e.g. the group chat of a group
     * that was dismissed.
     */
    public void closeChat(@Nullable Activity from) {
        // Null or non-chat activities are ignored. The check uses the same chatClasses group as
        // onActivityCreated.
        if (from != null && isInstanceOfAny(chatClasses, from)) {
            // Only finishes the screen. The list entry is removed later, in onActivityDestroyed.
            from.finish();
        }
    }

    /**
     * Picks friends to share with. Type 0 shares a person (content is a PersonShareData), any
     * other type a party (a PartyShareData).
     */
    public void toCommonShareFriends(@NonNull Activity from, int type, Parcelable content) {
        Intent intent = new Intent(from, CommonShareFriendsActivity.class);
        // type and content go under keys owned by CommonShareFriendsActivity. content is passed as
        // given, and the caller must match its kind to the type.
        intent.putExtra(CommonShareFriendsActivity.typeKey, type);
        intent.putExtra(CommonShareFriendsActivity.contentKey, content);
        ActivityStarter.getInstance().startActivity(from, intent);
    }
}
