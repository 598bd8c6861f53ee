/*
 * Shows the invite-friends screen. It loads the user's invitation code and bind state from
 * MainRepository and hosts three list fragments, one per tab, under one shared pull-to-refresh
 * layout. Tab clicks go to selectTab, which restyles the three tab labels, swaps the visible
 * fragment and reapplies that tab's stored no-more-data flag. Refresh and load-more gestures are
 * forwarded to the fragment at currentTab. Each fragment is given this activity through
 * setPresenter, and the PlayerEventListener callbacks end the refresh animation, record per-tab
 * no-more-data flags or open the share panel.
 */
package com.evdarex.sliao.ui.mine;

import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.Logger;
import app.callback.ActionCallback;
import app.callback.PlayerEventListener;
import app.dialog.BindCodeDialog;
import app.inject.ServiceLocator;
import app.mine.click.ShareInvitationFragment;
import app.navigation.AppNavigator;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.util.ClipboardUtils;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;
import app.util.ThrottleClickListener;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.UserInfoBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;

import dialog.ShareDialog;
import share.ShareRuleDialog;

/**
 * 邀请好友
 */
public class UserShareActivity extends BaseActivity implements PlayerEventListener {
    /**
     * Tags are the class name plus a suffix, e.g. "<class name>_invitation_share"; showSharePanel
     * and showRuleDialog look them up so a second copy of the same dialog is never added.
     */
    public static final String PREFIX = UserShareActivity.class.getName() + "_";
    public static final String INVITATION_SHARE_TAG = PREFIX + "invitation_share";
    public static final String INVITATION_SHARE_RULER_TAG = PREFIX + "invitation_share_ruler";
    public CustomActionBar actionBar;
    public ImageView topBgImage;
    public TextView tvMyInvitationCode;
    public ImageView inviteFriendsImage;
    public TextView table1Text;
    public TextView table2Text;
    public TextView table3Text;
    public TextView activityRuleText;
    public TextView copyInvitationText;
    public SmartRefreshLayout refreshLayout;
    public TextView bindParentText;

    /**
     * Holds the three tab fragments in tab order, filled by setupFragments, so index i is the
     * fragment for tab i; entries are ShareInvitationFragment instances, cast back when shown or
     * hidden.
     */
    public final List<ActionCallback> tabFragments = new ArrayList<>(3);
    /**
     * Per-tab no-more-data flags, written by onPlayStateChanged and reapplied by selectTab,
     * because the single refresh layout is shared by all three tabs and must reflect whichever one
     * is visible.
     */
    public boolean page0Enabled = false;
    public boolean page1Enabled = false;
    public boolean page2Enabled = false;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_user_share;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        topBgImage = findViewById(R.id.iv_top_bg);
        tvMyInvitationCode = findViewById(R.id.tv_my_invitation_code);
        inviteFriendsImage = findViewById(R.id.iv_invite_friends);
        table1Text = findViewById(R.id.tv_table1);
        table2Text = findViewById(R.id.tv_table2);
        table3Text = findViewById(R.id.tv_table3);
        activityRuleText = findViewById(R.id.tv_activity_rule);
        copyInvitationText = findViewById(R.id.tv_copy_invitation);
        refreshLayout = findViewById(R.id.srl_refresh);
        // The "绑定" menu opens the bind-code screen through AppNavigator; this is separate from the
        // in-place BindCodeDialog opened from bindParentText after user info arrives.
        actionBar.showStyleWithMenu(getString(R.string.app_mine_share_app), "绑定", this::openBindCode);
        bindParentText=findViewById(R.id.tv_bind_parent);
        // The header image URL is read from the cached API config, so no request is made here; the
        // cached config has to exist by this point because it is dereferenced directly.
        ConfigBean bean = ConfigManager.getInstance().getCachedApiConfig();
        ImageLoader.getInstance().load(this, bean.getInviteImgUrl(), topBgImage, 0, null);

        inviteFriendsImage.setOnClickListener(this::onShareViewClick);
        activityRuleText.setOnClickListener(this::onRuleViewClick);
        table1Text.setOnClickListener(this::onIncomeTabClick);
        table2Text.setOnClickListener(this::onInvitedFriendsTabClick);
        table3Text.setOnClickListener(this::onRankTabClick);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        // 设置为白色
        classicsHeader.setAccentColor(Color.WHITE);
        refreshLayout.setRefreshHeader(classicsHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        // 设置为白色
        classicsFooter.setAccentColor(Color.WHITE);
        refreshLayout.setRefreshFooter(classicsFooter);

        // Both gestures go to the current tab's fragment; the layout keeps its spinner until
        // onPlaybackStopped calls finishRefresh and finishLoadMore.
        refreshLayout.setOnRefreshListener(this::refreshCurrentTab);
        refreshLayout.setOnLoadMoreListener(this::loadMoreCurrentTab);

        // Fragments are set up before the user-info request, so the tab lists exist whether or not
        // that request succeeds.
        setupFragments();
        fetchUserInfo();

    }
    /**
     * 获取用户信息，并更新到界面上
     */
    public final void fetchUserInfo() {
        // The result is observed on the main thread and disposed with the activity lifecycle, so
        // applyUserInfo does not touch views after the matching teardown event; errors only reach
        // Logger.error and leave the screen without an invitation code.
        MainRepository.getInstance()
                .fetchUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::applyUserInfo, ServiceLocator.get(Logger.class)::error);
    }
    /**
     * Until this runs the copy button has no click listener, so tapping it early does nothing.
     * When getNeedBind is true the bind entry is revealed; the code is appended in a fixed accent
     * color, and the copy listener captures this response's code, so a later fetch replaces it
     * with the newer value.
     */
    private void applyUserInfo(UserInfoBean userInfo) throws Exception {
        String invitationCode = userInfo.getCode();
        if (userInfo.getNeedBind()){
            setupBindParent();
        }
        // 显示邀请码
        SpannableTextBuilder.with(tvMyInvitationCode)
                .append(getString(R.string.app_activity_user_share_my_code))
                .append(invitationCode)
                .setColor(Color.parseColor("#C031F9"))
                .build();
        // 复制邀请码
        copyInvitationText.setOnClickListener(view -> copyInviteCode(invitationCode, view));
    }

    /**
     * Reuses fragments the FragmentManager already holds under tags "UserShareFragment0" to
     * "UserShareFragment2", e.g. after the activity is recreated, and creates only the missing
     * ones, so fl_content does not collect duplicates. Every fragment, reused or new, is given
     * this activity as presenter. Tab 0 is shown, the other two hidden, and currentTab is reset to
     * 0 to match.
     */
    public final void setupFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int index = 0; index < 3; ++index) {
            ShareInvitationFragment fragment = (ShareInvitationFragment) fm.findFragmentByTag("UserShareFragment" + index);
            if (fragment == null) {
                fragment = ShareInvitationFragment.newInstance(index);
                transaction.add(R.id.fl_content, fragment, "UserShareFragment" + index);
            }
            fragment.setPresenter(this);
            tabFragments.add(fragment);
        }
        transaction.show((ShareInvitationFragment) tabFragments.get(0));
        transaction.hide((ShareInvitationFragment) tabFragments.get(1));
        transaction.hide((ShareInvitationFragment) tabFragments.get(2));
        transaction.commit();
        currentTab = 0;
    }

    /**
     * Each tap creates a new BindCodeDialog; its onBindSuccess hides bindParentText again, so the
     * entry disappears once binding succeeds.
     */
    public final void setupBindParent() {
        bindParentText.setVisibility(View.VISIBLE);
        bindParentText.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                BindCodeDialog bindCodeDialog=new BindCodeDialog();
                bindCodeDialog.setListener(new BindCodeDialog.BindCodeListener() {
                    @Override
                    public void onBindSuccess(BindCodeDialog dialog) {getBindParentText(UserShareActivity.this).setVisibility(View.GONE);}
                });
                bindCodeDialog.show(getSupportFragmentManager(), "BindCodeDialogA");
            }
        });
        Log.d("初始化可以绑定:","初始化可以绑定");
    }

    @Override
    public void onPlaybackStopped() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * The flag is stored only for indexes 0..2, and refreshLayout.K receives the value only when
     * the index is the tab currently shown.
     */
    @Override
    public void onPlayStateChanged(boolean enabled, int index) {
        switch (index) {
            case 0:
                page0Enabled = enabled;
                break;
            case 1:
                page1Enabled = enabled;
                break;
            case 2:
                page2Enabled = enabled;
                break;
        }
        // Example: onPlayStateChanged(true, 2) while tab 0 is shown only sets page2Enabled; the
        // layout picks it up when selectTab(2) runs later.
        if (index == currentTab) {
            refreshLayout.setNoMoreData(enabled);
        }
    }

    /**
     * This and the other static onXxxClick methods only forward to the matching private handler of
     * the given activity; they add no logic.
     */
    public static void onShareClick(UserShareActivity activity, View view) {
        activity.onShareViewClick(view);
    }

    private void onShareViewClick(View view) {
        showSharePanel();

    }

    /**
     * Index of the visible tab, 0 to 2; set by setupFragments and selectTab, read by the refresh
     * handlers and onPlayStateChanged.
     */
    public int currentTab = 0;

    public static void onRuleClick(UserShareActivity activity, View view) {
        activity.onRuleViewClick(view);
    }

    private void onRuleViewClick(View view) {
        showRuleDialog();
    }

    /**
     * Pull-to-refresh calls onCancelled on the current tab's fragment and load-more calls
     * onConfirmed; the spinner stays until onPlaybackStopped.
     */
    private void refreshCurrentTab(RefreshLayout refreshLayout) {
        tabFragments.get(currentTab).onCancelled();
    }

    private void loadMoreCurrentTab(RefreshLayout refreshLayout) {
        tabFragments.get(currentTab).onConfirmed();
    }

    public static void onIncomeTabClickStatic(UserShareActivity activity, View view) {
        activity.onIncomeTabClick(view);
    }

    private void onIncomeTabClick(View view) {
        selectTab(0);
    }

    public static void onInvitedFriendsTabClickStatic(UserShareActivity activity, View view) {
        activity.onInvitedFriendsTabClick(view);
    }

    private void onInvitedFriendsTabClick(View view) {
        selectTab(1);
    }

    public static void onRankTabClickStatic(UserShareActivity activity, View view) {
        activity.onRankTabClick(view);
    }

    private void onRankTabClick(View view) {
        selectTab(2);
    }

    /**
     * Returns early for the tab already shown, so repeat taps neither rebuild a transaction nor
     * restyle. Otherwise the selected label gets 14/10 dp vertical padding, the selection drawable
     * and the accent color, and the other two get 9/6 dp, the unselected background and white
     * text; e.g. selectTab(1) from tab 0 raises table2Text and lowers table1Text. The tab's stored
     * no-more-data flag is applied before the fragment swap.
     */
    public final void selectTab(int index) {
        if (currentTab == index) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (index) {
            case 0:
                table1Text.setPadding(0, DensityUtils.dpToPx(14), 0, DensityUtils.dpToPx(10));
                table2Text.setPadding(0, DensityUtils.dpToPx(9), 0, DensityUtils.dpToPx(6));
                table3Text.setPadding(0, DensityUtils.dpToPx(9), 0, DensityUtils.dpToPx(6));
                table1Text.setBackgroundResource(R.drawable.app_user_share_table_bg_selection);
                table2Text.setBackgroundResource(R.mipmap.app_user_share_table_bg_no_selection);
                table3Text.setBackgroundResource(R.mipmap.app_user_share_table_bg_no_selection);
                table1Text.setTextColor(Color.parseColor("#ffe9356a"));
                table2Text.setTextColor(Color.WHITE);
                table3Text.setTextColor(Color.WHITE);
                 refreshLayout.setNoMoreData(page0Enabled);
               transaction.show((ShareInvitationFragment) tabFragments.get(0));
                transaction.hide((ShareInvitationFragment) tabFragments.get(1));
                transaction.hide((ShareInvitationFragment) tabFragments.get(2));
                break;
            case 1:
                table2Text.setPadding(0, DensityUtils.dpToPx(14), 0, DensityUtils.dpToPx(10));
                table1Text.setPadding(0, DensityUtils.dpToPx(9), 0, DensityUtils.dpToPx(6));
                table3Text.setPadding(0, DensityUtils.dpToPx(9), 0, DensityUtils.dpToPx(6));
                table2Text.setBackgroundResource(R.drawable.app_user_share_table_bg_selection);
                table1Text.setBackgroundResource(R.mipmap.app_user_share_table_bg_no_selection);
                table3Text.setBackgroundResource(R.mipmap.app_user_share_table_bg_no_selection);
                table2Text.setTextColor(Color.parseColor("#ffe9356a"));
                table1Text.setTextColor(Color.WHITE);
                table3Text.setTextColor(Color.WHITE);
                 refreshLayout.setNoMoreData(page1Enabled);
                transaction.hide((ShareInvitationFragment) tabFragments.get(0));
                transaction.show((ShareInvitationFragment) tabFragments.get(1));
                transaction.hide((ShareInvitationFragment) tabFragments.get(2));
                break;
            case 2:
                table3Text.setPadding(0, DensityUtils.dpToPx(14), 0, DensityUtils.dpToPx(10));
                table2Text.setPadding(0, DensityUtils.dpToPx(9), 0, DensityUtils.dpToPx(6));
                table1Text.setPadding(0, DensityUtils.dpToPx(9), 0, DensityUtils.dpToPx(6));
                table3Text.setBackgroundResource(R.drawable.app_user_share_table_bg_selection);
                table2Text.setBackgroundResource(R.mipmap.app_user_share_table_bg_no_selection);
                table1Text.setBackgroundResource(R.mipmap.app_user_share_table_bg_no_selection);
                table3Text.setTextColor(Color.parseColor("#ffe9356a"));
                table1Text.setTextColor(Color.WHITE);
                table2Text.setTextColor(Color.WHITE);
                 refreshLayout.setNoMoreData(page2Enabled);
                transaction.hide((ShareInvitationFragment) tabFragments.get(0));
                transaction.hide((ShareInvitationFragment) tabFragments.get(1));
               transaction.show((ShareInvitationFragment) tabFragments.get(2));
                break;
        }
        transaction.commit();
        // currentTab changes only after the transaction is committed; refresh gestures and state
        // callbacks target the new tab from then on.
        currentTab = index;
    }

    /**
     * The tag lookup keeps a second share dialog from being added; showNow commits synchronously,
     * so a second call right after the first already finds the dialog under its tag.
     */
    public final void showSharePanel() {
        if (getSupportFragmentManager().findFragmentByTag(INVITATION_SHARE_TAG) == null) {
            ShareDialog dialog = ShareDialog.newInstance();
            dialog.showNow(getSupportFragmentManager(), INVITATION_SHARE_TAG);
        }
    }

    public final void showRuleDialog() {
        if (getSupportFragmentManager().findFragmentByTag(INVITATION_SHARE_RULER_TAG) == null) {
            ShareRuleDialog dialog = ShareRuleDialog.newInstance();
            dialog.showNow(getSupportFragmentManager(), INVITATION_SHARE_RULER_TAG);
        }
    }

    public static void onBindCodeClick(UserShareActivity activity, View view) {
        activity.openBindCode(view);
    }

    /**
     * Opens the bind-code screen as a separate page, unlike bindParentText, which opens
     * BindCodeDialog over this one.
     */
    private void openBindCode(View view) {
        AppNavigator.getInstance().toBindCode(UserShareActivity.this);
    }
    /**
     * Static accessor used by the anonymous bind-dialog listener to reach this activity's view.
     */
    public static TextView getBindParentText(UserShareActivity ctx){
        return ctx. bindParentText;

    }
    /**
     * Static, so it reads no activity state: the code comes from the caller, here the value
     * captured in applyUserInfo, and a confirmation toast follows through Logger.showShort.
     */
    public static void copyInviteCode(String invitationCode, View v) {
        // 复制邀请码
        ClipboardUtils.copyText(invitationCode);
        ServiceLocator.get(Logger.class).showShort(R.string.app_mine_copy_text);
    }

    @Override
    public void onPlayStarted() {
        // A second entry point to the share panel; the tag check in showSharePanel keeps it from
        // stacking on a panel opened by the share button.
        showSharePanel();
    }

}
