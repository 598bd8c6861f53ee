/*
 * Shows one user's profile page, taking the user id from saved state or from the launching
 * intent's extras. initBeforeView fixes userId and decides whether the page is one's own.
 * initWindow then binds the views and click listeners, sets up the two tabs, registers for moment
 * events, and starts loading the header and, for other users, the follow state. Each server
 * request is observed on the main thread and disposed with the activity's lifecycle, and failures
 * are only logged. The static handlers receive the activity and act on its userId, while the
 * instance methods hold the follow, block, share and reload logic.
 */
package com.evdarex.sliao.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;
import com.evdarex.sliao.ui.widget.ReportSharePopup;
import com.evdarex.sliao.util.CallHelper;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.api.Logger;
import app.holder.LongHolder;
import app.holder.MomentCreatedEvent;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.ui.user.UserDataFragment;
import app.ui.user.UserDynamicFragment;
import app.ui.user.UserHomeBackClickListener;
import app.ui.user.UserHomeMorePopupClickListener;
import app.ui.user.UserHomePrivateChatClickListener;
import app.ui.user.UserHomeToggleFollowClickListener;
import app.ui.user.UserHomeGiftClickListener;
import app.ui.user.UserHomeVoiceCallClickListener;
import app.ui.user.UserHomeVideoCallClickListener;
import app.ui.user.UserHomeEditInformationClickListener;
import app.ui.user.UserHomeShareClickListener;
import app.ui.user.UserHomeMedalWallClickListener;
import app.ui.user.UserHomeDynamicClickListener;
import app.ui.user.UserHomeBaseInformationClickListener;
import app.ui.user.UserHomeReportClickListener;
import app.ui.user.UserHomeGuardianClickListener;
import app.ui.user.UserHomeAlbumEditClickListener;
import app.ui.user.UserPagerAdapter;
import app.user.relation.RelationApi;
import app.user2.MomentProxy;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;
import app.util.ImageLoader;
import dispose.AutoDisposeHelper;
import share.PersonShareData;
import schedulers.SchedulerProvider;

/**
 * A user's home page: the header (avatar, nickname, id, signature), the entries to the user's base
 * info, guardians, moments and medal wall, a data tab and a moments tab, and the bottom actions
 * (chat, follow, gift, voice and video call). On one's own page the bottom actions give way to the
 * edit button.
 */
public class UserHomeActivity extends BaseActivity {
    /**
     * Prefixed with the class name, and used both as the intent extra and as the saved-state key
     * read in initBeforeView.
     */
    public static final String EXTRA_USER_ID = UserHomeActivity.class.getName() + ".userId";
    /** EditInformationActivity answers with "userEdit" set when the profile was changed. */
    public static final int REQUEST_EDIT_INFORMATION = 100;

    /**
     * Set once in initBeforeView and kept across recreation by onSaveInstanceState; every request
     * and navigation on this page uses it.
     */
    public long userId;
    /**
     * Null until the first loadUser succeeds, and replaced on each later reload; shareUser needs
     * it.
     */
    public TUser user;
    /**
     * Decided once at start by comparing with SelfRepository's user; initWindow reads it to choose
     * the bottom bar or the edit button, and whether to fetch follow state.
     */
    public boolean isSelf;
    /**
     * Starts false and changes only through setFollowed, so it reads false until the follow state
     * has loaded.
     */
    public boolean isFollowed;

    public ImageView avatarView;
    public TextView nicknameView;
    public TextView userIdView;
    public TextView signView;
    public TextView followView;
    public View bottomLayout;
    public TextView editView;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    /**
     * Extras for starting this page; initBeforeView reads the id back under EXTRA_USER_ID, and a
     * missing key there yields 0.
     */
    public static Bundle newArguments(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_USER_ID, userId);
        return bundle;
    }

    public static void handleBackClick(UserHomeActivity activity, View view) {
        activity.finish();
    }

    public static void handleMoreClick(UserHomeActivity activity, View view) {
        activity.showMorePopup(view);
    }

    public static void onMoreClick(UserHomeActivity activity, View view) {
        activity.showMorePopup(view);
    }

    public static void handleChatClick(UserHomeActivity activity, View view) {
        // The false flag opens the chat without its gift panel; handleGiftClick passes true
        // instead.
        AppNavigator.getInstance().toPrivateChat(activity, activity.userId, false);
    }

    public static void onChatClick(UserHomeActivity activity, View view) {
        AppNavigator.getInstance().toPrivateChat(activity, activity.userId, false);
    }

    public static void handleFollowClick(UserHomeActivity activity, View view) {
        activity.toggleFollow();
    }

    public static void onFollowClick(UserHomeActivity activity, View view) {
        activity.toggleFollow();
    }

    /**
     * Gifts are sent from the private chat, opened with its gift panel enabled.
     */
    public static void handleGiftClick(UserHomeActivity activity, View view) {
        AppNavigator.getInstance().toPrivateChat(activity, activity.userId, true);
    }

    public static void handleVoiceCallClick(UserHomeActivity activity, View view) {
        CallHelper.getInstance().callVoice(activity, activity, activity.userId, false, null, null);
    }

    public static void handleVideoCallClick(UserHomeActivity activity, View view) {
        CallHelper.getInstance().callVideo(activity, activity, activity.userId, false, null, null);
    }

    public static void handleEditClick(UserHomeActivity activity, View view) {
        // Started for a result so onActivityResult can reload the header when the edit screen
        // reports a change.
        AppNavigator.getInstance().toEditInformationForResult(activity, REQUEST_EDIT_INFORMATION);
    }

    /**
     * The avatar opens the user's photo album.
     */
    public static void onAlbumEditClick(UserHomeActivity activity, View view) {
        AppNavigator.getInstance().toUserAlbumEdit(activity, activity.userId);
    }

    public static void onBaseInformationClick(UserHomeActivity activity, View view) {
        // The id goes under the target screen's own extra key, not this page's EXTRA_USER_ID.
        Intent intent = new Intent(activity, UserBaseInformationActivity.class);
        intent.putExtra(UserBaseInformationActivity.EXTRA_USER_ID, activity.userId);
        activity.startActivity(intent);
    }

    public static void onGuardianClick(UserHomeActivity activity, View view) {
        Intent intent = new Intent(activity, UserGuardianActivity.class);
        intent.putExtra(UserGuardianActivity.EXTRA_USER_ID, activity.userId);
        activity.startActivity(intent);
    }

    public static void onDynamicClick(UserHomeActivity activity, View view) {
        AppNavigator.getInstance().toUserDynamic(activity, activity.userId);
    }

    public static void onMedalWallClick(UserHomeActivity activity, View view) {
        AppNavigator.getInstance().toUserMedalWall(activity, activity.userId);
    }

    public static void onReportClick(UserHomeActivity activity, View view) {
        AppNavigator.getInstance().toReportDefault(activity, activity.userId);
    }

    public static void onShareClick(UserHomeActivity activity, View view) {
        activity.shareUser();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_user_home;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // After recreation the saved bundle holds userId (see onSaveInstanceState); otherwise the
        // launching intent must carry extras, such as those built by newArguments.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        userId = bundle.getLong(EXTRA_USER_ID);
        TUser self = SelfRepository.getInstance().getSelfUser();
        // With no self user stored, the page counts as another user's. initWindow depends on this
        // value, so it must be set before initWindow runs.
        isSelf = self != null && self.getUserId() == userId;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        userIdView = findViewById(R.id.tv_user_id);
        signView = findViewById(R.id.tv_sign);
        followView = findViewById(R.id.tv_follow);
        bottomLayout = findViewById(R.id.ll_bottom);
        editView = findViewById(R.id.tv_edit);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.vp_user);

        findViewById(R.id.iv_header_back).setOnClickListener(new UserHomeBackClickListener(this));
        findViewById(R.id.iv_more).setOnClickListener(new UserHomeMorePopupClickListener(this));
        findViewById(R.id.tv_chat).setOnClickListener(new UserHomePrivateChatClickListener(this));
        followView.setOnClickListener(new UserHomeToggleFollowClickListener(this));
        findViewById(R.id.tv_gift).setOnClickListener(new UserHomeGiftClickListener(this));
        findViewById(R.id.tv_voice_call).setOnClickListener(new UserHomeVoiceCallClickListener(this));
        findViewById(R.id.tv_video_call).setOnClickListener(new UserHomeVideoCallClickListener(this));
        editView.setOnClickListener(new UserHomeEditInformationClickListener(this));
        avatarView.setOnClickListener(new UserHomeAlbumEditClickListener(this));
        findViewById(R.id.tv_base_info).setOnClickListener(new UserHomeBaseInformationClickListener(this));
        findViewById(R.id.tv_guardian).setOnClickListener(new UserHomeGuardianClickListener(this));
        findViewById(R.id.tv_dynamic).setOnClickListener(new UserHomeDynamicClickListener(this));
        findViewById(R.id.tv_medal_wall).setOnClickListener(new UserHomeMedalWallClickListener(this));
        findViewById(R.id.tv_report).setOnClickListener(new UserHomeReportClickListener(this));
        findViewById(R.id.tv_share).setOnClickListener(new UserHomeShareClickListener(this));

        // One's own page offers editing instead of the actions aimed at another user.
        bottomLayout.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        editView.setVisibility(isSelf ? View.VISIBLE : View.GONE);

        // Tab order is fixed: position 0 is the data tab and 1 is the moments tab, and the
        // mediator's title lambda below relies on that order.
        List<Fragment> fragments = Arrays.asList(UserDataFragment.newInstance(userId), UserDynamicFragment.newInstance(userId));
        viewPager.setAdapter(new UserPagerAdapter(getSupportFragmentManager(), getLifecycle(), fragments));
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
                tab.setText(position == 0 ? R.string.app_user_home_tab_data : R.string.app_user_home_tab_dynamic)).attach();

        // The @Subscribe methods receive events only while registered; onViewDestroyed undoes
        // this, and the two calls must stay paired.
        MomentProxy.getInstance().getClient().register(this);
        loadUser();
        // Until this request answers, isFollowed is false, so a follow tap before then still sends
        // a follow request.
        if (!isSelf) {
            loadFollowState();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps userId so a recreated activity can read it back in initBeforeView without the
        // intent.
        outState.putLong(EXTRA_USER_ID, userId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header reloads only when the edit screen returned OK with the userEdit flag; a
        // cancelled edit, or one without the flag, leaves the current header.
        if (requestCode == REQUEST_EDIT_INFORMATION && resultCode == RESULT_OK && data != null && data.getBooleanExtra("userEdit", false)) {
            loadUser();
        }
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Ends the event registration made in initWindow, so no moment events reach this activity
        // after its views are gone.
        MomentProxy.getInstance().getClient().unregister(this);
    }

    /**
     * A moment published elsewhere may be this user's: the header is loaded again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentCreated(MomentCreatedEvent event) {
        loadUser();
    }

    /**
     * The deleted moment's value isn't checked, so every deletion event reloads the header,
     * whoever's moment it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentDeleted(LongHolder event) {
        loadUser();
    }

    public final void loadUser() {
        // Called from initWindow, from onActivityResult and from both moment events, so loads can
        // overlap and the last answer to arrive sets the header. Auto-disposal with the lifecycle
        // keeps showUser from running after the activity ends, and a failure only logs, leaving
        // the previous header in place.
        UserInfoRepository.getInstance().loadUser(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showUser, ServiceLocator.get(Logger.class)::error);
    }

    private void showUser(TUser user) {
        // Cached for shareUser, which does nothing until this has run at least once.
        this.user = user;
        ImageLoader.getInstance().loadAvatar(this, user.getPortrait(), avatarView, null);
        nicknameView.setText(user.getNickName());
        // Shows the chat number when one exists and otherwise the numeric id: with chatNo null and
        // userId 42, the string "42" fills the app_mine_id format.
        userIdView.setText(getString(R.string.app_mine_id, user.getChatNo() == null ? String.valueOf(user.getUserId()) : user.getChatNo()));
        signView.setText(user.getSign());
    }

    public final void loadFollowState() {
        SelfRepository.getInstance().fetchFocusStatus(Collections.singletonList(userId))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showFollowState, ServiceLocator.get(Logger.class)::error);
    }

    private void showFollowState(IsFocusBean bean) {
        IsFocusBean.FocusBean[] focuses = bean.getFocuses();
        // Only the first entry is read because the request asked about a single id; a null or
        // empty array counts as not followed.
        setFollowed(focuses != null && focuses.length > 0 && focuses[0].getIsFocus());
    }

    private void setFollowed(boolean followed) {
        // The flag and the label change together, so the button text always matches what
        // toggleFollow checks.
        isFollowed = followed;
        followView.setText(followed ? R.string.app_user_home_followed : R.string.app_user_home_follow);
    }

    /**
     * Follows the user, the same request as the call room's follow button; a user already followed
     * is left as is.
     */
    public final void toggleFollow() {
        if (isFollowed) {
            return;
        }
        // On success only the local flag and label change; the follow state is not fetched again.
        // Until the answer arrives, isFollowed is still false, so a repeat tap sends another
        // request.
        SelfRepository.getInstance().fetchAndUpdateVoice(userId, 0)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> setFollowed(true), ServiceLocator.get(Logger.class)::error);
    }

    public final void showMorePopup(View anchor) {
        // A new popup is built on each open, and its three actions route to shareUser, the default
        // report screen and joinBlock.
        ReportSharePopup popup = new ReportSharePopup(this);
        popup.setListener(new ReportSharePopup.ReportActionListener() {
            @Override
            public void onShare() {
                shareUser();
            }

            @Override
            public void onReport() {
                AppNavigator.getInstance().toReportDefault(UserHomeActivity.this, userId);
            }

            @Override
            public void onJoinBlock() {
                joinBlock();
            }
        });
        popup.showPopupWindow(anchor);
    }

    public final void joinBlock() {
        // Success only shows a toast; the page stays open and its fields are unchanged, and
        // failures are just logged.
        RelationApi.addBlock(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> ToastUtils.showShort(R.string.app_user_home_block_success), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Shares this user's card with friends picked on the share-friends screen.
     */
    public final void shareUser() {
        // Before the first successful load there is no nickname or sign for the share card, so
        // nothing is sent.
        if (user == null) {
            return;
        }
        AppNavigator.getInstance().toCommonShareFriends(this, 0,
                new PersonShareData(userId, userId, user.getNickName(), user.getSign()));
    }
}
