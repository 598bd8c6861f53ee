/*
 * Shows one family's profile page. It reads the family id from the launch bundle or from saved
 * state, requests the detail page on every onStart, and binds the result into the header, level,
 * patriarch and member-grid views. Binding picks one of two layouts by whether the detail carries
 * self info. Each bind reattaches click listeners that capture the newly loaded FamilyDetail.
 * Those listeners navigate through AppNavigator, open one of two tag-guarded dialogs, or call
 * MainRepository and handle the result on the main thread, and each request is disposed when the
 * activity is destroyed.
 */
package com.evdarex.sliao.ui.message.family;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.DetailBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.IconResources;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import res.DrawableResHelper;
import screen.ScreenUtil;
import app.dialogs.FamilyApplyDialog;
import app.inject.ServiceLocator;
import app.model2.FamilyDetail;
import app.navigation.AppNavigator;
import result.ApiResult;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import dialog.ShareDialog;
import text.StringFormatter;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;

import java.util.List;

public class FamilyDetailActivity extends BaseActivity {

    /**
     * Bundle to launch this screen with. initBeforeView reads famiyId back under EXTRA_FAMILY_ID
     * and dereferences the intent extras when there is no saved state, so a launch needs this
     * bundle.
     */
    public static Bundle buildArguments(long famiyId) {
        Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_FAMILY_ID, famiyId);
        return arguments;
    }

    /**
     * The class-name prefix keeps these extra keys and dialog tags apart from those of other
     * screens.
     */
    public static final String EXTRA_PREFIX = FamilyDetailActivity.class.getName() + "_";
    public static final String EXTRA_FAMILY_ID = FamilyDetailActivity.class.getName() + ".family_id";

    public static final String INVITATION_SHARE_TAG = EXTRA_PREFIX + "invitation_share";
    public static final String APPLY_JOIN_FAMILY_TAG = EXTRA_PREFIX + "apply_join_family";

    /**
     * Restored in initBeforeView before any view work and written back in onSaveInstanceState.
     * Most repository calls and navigation on this screen are keyed by it.
     */
    public long familyId;
    /**
     * The view fields below are looked up once in initWindow and filled by bindFamilyDetail. They
     * stay null until initWindow has run.
     */
    public CustomActionBar actionBar;
    public ConstraintLayout clContent;
    public ImageView ivFamilyAvatar;
    public ImageView ivBgFamilyAvatar;
    public TextView tvFamilyName;
    public ImageView ivFamilyLevel;
    public TextView tvFamilyId;
    public TextView tvFamilyDesc;
    public TextView tvExp;
    public TextView tvNextExp;
    public TextView tvLevelNum;
    public ProgressBar pbFamily;
    public TextView tvFamilyLvLow;
    public TextView tvPrestige;
    public View vwOwner;
    public ImageView ivPatriarchAvatar;
    public TextView tvPatriarchName;
    public ImageView ivUserLevel;
    public TextView tvAge;
    public ImageView ivIsVip;
    public TextView tvFamilyNumTitle;
    public LinearLayout llFamilyMember;
    public TextView tvVisitor;
    public Button btnApplyJoin;
    public TextView tvFamilyShare;
    public TextView tvFamilySign;
    public Button btnJoinChat;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_famify_detail;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    /**
     * Static, and given the detail it acts on. It marks that in-memory detail as VIP, so the next
     * onApplyClick on the same object shows a toast instead of calling signIn again. The ApiResult
     * is not inspected.
     */
    public static void onJoinSuccess(FamilyDetail userProfile, ApiResult result) throws Exception {
        userProfile.setVip(true);
        ServiceLocator.get(Logger.class).showShort(R.string.app_activity_family_detail_family_toasty_successful);
    }

    /**
     * Success handler for applyToFamily. It ignores the result and goes straight to the family
     * chat, passing the detail's avatar URL value along with familyId.
     */
    private void onJoinConfirmed(FamilyDetail userProfile, ApiResult result) throws Exception {
        AppNavigator.getInstance().toFamilyChat(this, familyId, userProfile.getAvatarUrl());
    }

    /**
     * Bound to the apply/join button. If isFriend() is true (bindFamilyDetail then shows the join
     * text), it sends applyToFamily at once and navigates on success. Otherwise it opens the apply
     * dialog, which receives familyId itself.
     */
    public void onJoinClick(FamilyDetail userProfile, View v) {

        if (userProfile.isFriend()) {
            // observeOn moves the callback to the main thread before it navigates. The AutoDispose
            // binding cancels the request at ON_DESTROY, so no callback reaches a destroyed
            // activity. Errors are passed to the Logger.
            MainRepository.getInstance().applyToFamily(familyId)
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(result -> this.onJoinConfirmed(userProfile, result), ServiceLocator.get(Logger.class)::error);
        } else {
            //申请加入
            showApplyDialog();
        }

    }

    /**
     * Success handler for fetchJoinRequests. Like onJoinConfirmed, it ignores the result and opens
     * the family chat.
     */
    private void onExitConfirmed(FamilyDetail userProfile, ApiResult result) throws Exception {
        AppNavigator.getInstance().toFamilyChat(this, familyId, userProfile.getAvatarUrl());

    }

    /**
     * Bound to the visitor text view. bindFamilyDetail shows that view only to viewers without
     * self info and without a family of their own, and only when the detail reports online.
     */
    public void onExitClick(FamilyDetail userProfile, View v) {
        MainRepository.getInstance().fetchJoinRequests(familyId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> this.onExitConfirmed(userProfile, result), ServiceLocator.get(Logger.class)::error);
    }

    public void onRankClick(View v) {
        //家族成员列表
        AppNavigator.getInstance().toFamilyMemberList(this, familyId, true, false);
    }

    /**
     * Bound to the sign text view, which is shown only when self info is present. Example: on the
     * first tap, isVip() is false, so signIn is called, and on success onJoinSuccess sets the
     * flag; a second tap on the same bound detail only shows the toast. The next onStart reload
     * binds a new detail, so the flag then comes from loadFamilyDetailPage.
     */
    public void onApplyClick(FamilyDetail userProfile, View v) {
        if (userProfile.isVip()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_family_detail_family_toasty);
        } else {
            MainRepository.getInstance().signIn(familyId)
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(result -> onJoinSuccess(userProfile, result), ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * Bound to the patriarch block. It opens the home page of the detail's user, the same user
     * whose avatar and name bindFamilyDetail shows there.
     */
    public void onPatriarchProfileClick(FamilyDetail userProfile, View v) {
        //点击创始人进入个人主页
        AppNavigator.getInstance().openUserHome(this, userProfile.getUser().getUserId());
    }

    public void onFamilyChatClick(FamilyDetail userProfile, View v) {
        //已加入
        AppNavigator.getInstance().toFamilyChat(this, familyId, userProfile.getAvatarUrl());
    }

    /**
     * Set as the action-bar menu action only for viewers without self info. It opens the report
     * screen for the patriarch's user id.
     */
    public void onPatriarchChatClick(FamilyDetail userProfile, View v) {
        AppNavigator.getInstance().toReportDefault(this, userProfile.getUser().getUserId());

    }

    /**
     * Action-bar menu action for viewers with self info. It opens the settings for this family.
     */
    public void onMembersClick(View v) {
        AppNavigator.getInstance().toFamilySetting(this, familyId);
    }

    public void onShareClick(View v) {
        showShareDialog();
    }

    /**
     * The tag lookup keeps repeated taps from stacking a second dialog. showNow commits
     * synchronously, so the fragment can be found by its tag as soon as this returns, even if
     * another tap arrives before the next frame.
     */
    public final void showShareDialog() {
        if (getSupportFragmentManager().findFragmentByTag(INVITATION_SHARE_TAG) == null) {
            ShareDialog
                    .newInstance()
                    .showNow(getSupportFragmentManager(), INVITATION_SHARE_TAG);
        }
    }

    /**
     * Same single-instance guard as showShareDialog, under its own tag, so the share and apply
     * dialogs never block each other.
     */
    public final void showApplyDialog() {
        if (getSupportFragmentManager().findFragmentByTag(APPLY_JOIN_FAMILY_TAG) == null) {
            FamilyApplyDialog
                    .newInstance(familyId)
                    .showNow(getSupportFragmentManager(), APPLY_JOIN_FAMILY_TAG);
        }
    }

    /**
     * Click target for a filled member slot built by createMemberView. Empty slots get no
     * listener.
     */
    public void onMemberProfileClick(FamilyDetail.Visitor visitor, View v) {
        AppNavigator.getInstance().openUserHome(this, visitor.getUser().getUserId());
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state takes priority over the intent, so a recreated activity keeps the id it
        // wrote in onSaveInstanceState. On a fresh launch the intent must carry extras, and a
        // missing key reads as 0.
        familyId = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getLong(EXTRA_FAMILY_ID);

        setDarkFont(false);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        clContent = findViewById(R.id.cl_content);
        actionBar = findViewById(R.id.actionbar);
        ivFamilyAvatar = findViewById(R.id.iv_family_avatar);
        ivBgFamilyAvatar = findViewById(R.id.iv_bg_family_avatar);
        tvFamilyName = findViewById(R.id.tv_family_name);
        ivFamilyLevel = findViewById(R.id.iv_family_level);
        tvFamilyId = findViewById(R.id.tv_family_id);
        tvFamilyDesc = findViewById(R.id.tv_family_desc);
        tvExp = findViewById(R.id.tv_exp);
        tvNextExp = findViewById(R.id.tv_next_exp);
        tvLevelNum = findViewById(R.id.tv_level_num);
        pbFamily = findViewById(R.id.pb_family);
        tvFamilyLvLow = findViewById(R.id.tv_family_lv_low);
        tvPrestige = findViewById(R.id.tv_prestige);
        vwOwner = findViewById(R.id.vw_owner);
        ivPatriarchAvatar = findViewById(R.id.iv_patriarch_avatar);
        tvPatriarchName = findViewById(R.id.tv_patriarch_name);
        ivUserLevel = findViewById(R.id.iv_user_level);
        tvAge = findViewById(R.id.tv_age);
        ivIsVip = findViewById(R.id.iv_is_vip);
        tvFamilyNumTitle = findViewById(R.id.tv_family_num_title);
        llFamilyMember = findViewById(R.id.ll_family_member);
        tvVisitor = findViewById(R.id.tv_visitor);
        btnApplyJoin = findViewById(R.id.btn_apply_join);
        tvFamilyShare = findViewById(R.id.tv_family_share);
        tvFamilySign = findViewById(R.id.tv_family_sign);
        btnJoinChat = findViewById(R.id.btn_join_chat);

        clContent.setMinHeight(ScreenUtil.getStatusBarHeight());
        // The white back icon and white menu text go with setDarkFont(false) in initBeforeView.
        actionBar.setBackIconResource(R.mipmap.app_icon_left_return_white);
        actionBar.getHeaderMenuText().setTextColor(Color.WHITE);

    }

    /**
     * Runs on the main thread for each result of loadFamilyDetail, so it can run many times in one
     * activity. Each branch sets the visibility of every action view, and the member row is
     * cleared before it is refilled, so a rebind does not keep that state from the previous
     * detail.
     */
    @SuppressLint("SetTextI18n")
    public final void bindFamilyDetail(FamilyDetail userProfile) {
        //如果是自己
        DetailBean.SelfInfoBean selfInfo = userProfile.getSelfInfo();
        // With self info, show the settings menu and the share, sign and chat actions, and hide
        // the join controls. Without it, show the report menu and at most the join controls.
        if (selfInfo != null) {
            //右上角按钮
            actionBar.showMenu(getString(R.string.app_common_setting), this::onMembersClick);
            actionBar.getHeaderBack().setVisibility(View.VISIBLE);
            tvVisitor.setVisibility(View.GONE);
            btnApplyJoin.setVisibility(View.GONE);
            tvFamilyShare.setVisibility(View.VISIBLE);
            btnJoinChat.setVisibility(View.VISIBLE);
            tvFamilySign.setVisibility(View.VISIBLE);
        } else {
            actionBar.showMenu(getString(R.string.app_activity_family_detail_right_btn_txt2), v -> onPatriarchChatClick(userProfile, v));
            actionBar.getHeaderBack().setVisibility(View.VISIBLE);
            // The viewer's own stored family id decides the join controls. If it is present, both
            // are hidden. Otherwise the join button shows, and the visitor link shows only when
            // the detail reports online.
            if (SelfRepository.getInstance().getFamilyId() != null) {
                //已加过家族
                tvVisitor.setVisibility(View.GONE);
                btnApplyJoin.setVisibility(View.GONE);
            } else {
                //没有加过
                tvVisitor.setVisibility(userProfile.isOnline() ? View.VISIBLE : View.GONE);
                btnApplyJoin.setVisibility(View.VISIBLE);
            }
            tvFamilyShare.setVisibility(View.GONE);
            btnJoinChat.setVisibility(View.GONE);
            tvFamilySign.setVisibility(View.GONE);
            // The button text follows the same isFriend test that onJoinClick uses to choose
            // between a direct join and the apply dialog.
            btnApplyJoin.setText(userProfile.isFriend() ? R.string.app_activity_family_detail_join_family : R.string.app_activity_family_detail_apply_family);
        }
        //头部
        ImageLoader.getInstance().loadImage(this, userProfile.getSignature(), ivFamilyAvatar, null);
        ImageLoader.getInstance().loadBlur(this, userProfile.getSignature(), ivBgFamilyAvatar, 4, 8, null);
        tvFamilyName.setText(userProfile.getAvatarUrl());
        tvFamilyId.setText(StringFormatter.format(getString(R.string.app_activity_family_detail_family_id), userProfile.getUserId()));
        tvFamilyDesc.setText(userProfile.getRegion());
        //家族数据
        tvExp.setText(String.valueOf(userProfile.getStats().getExp()));
        tvNextExp.setText("/" + userProfile.getStats().getNextLevelExp());
        tvLevelNum.setText(StringFormatter.format("LV%d", userProfile.getStats().getLevel()));
        tvFamilyLvLow.setText(StringFormatter.format("LV%d", userProfile.getStats().getLowLevel()));
        // Both values are narrowed to int for the ProgressBar. The max is set before the progress
        // because setProgress clamps to the current max, so a new exp above the old max would
        // otherwise be cut off.
        pbFamily.setMax((int) userProfile.getStats().getNextLevelExp());
        pbFamily.setProgress((int) userProfile.getStats().getExp());
        tvPrestige.setText(StringFormatter.format(getString(R.string.app_activity_family_detail_family_exp), userProfile.getStats().getPrestige()));
        // Family level icons are indexed from zero, so level 3 loads icon 2. Level 0 or below has
        // no icon and clears any icon left from an earlier bind.
        if (userProfile.getStats().getLevel() > 0) {
            ImageLoader.getInstance().loadIcon(this, IconResources.getInstance().getFamilyIcon(userProfile.getStats().getLevel() - 1), ivFamilyLevel, null);
        } else {
            ivFamilyLevel.setImageDrawable(null);
        }
        //家族族长
        ImageLoader.getInstance().loadImage(this, userProfile.getUser().getPortrait(), ivPatriarchAvatar, null);
        tvPatriarchName.setText(userProfile.getUser().getNickName());
        ivIsVip.setVisibility(userProfile.getUser().isVip() ? View.VISIBLE : View.GONE);
        // Gender 0 shows a charm-level icon. Any other gender shows a VIP-level icon based on the
        // user's level.
        ivUserLevel.setImageResource(userProfile.getUser().getGender() == 0 ?
                IconResources.getInstance().getCharmIcon(userProfile.getUser().getCharmLvl()) :
                IconResources.getInstance().getVipIcon(userProfile.getUser().getLevel()));
        tvAge.setText(String.valueOf(userProfile.getUser().getAge()));
        // Made visible before the gender branch because the last branch hides it, and a later bind
        // for a user with gender 0 or 1 must show it again.
        tvAge.setVisibility(View.VISIBLE);
        if (userProfile.getUser().getGender() == 0) {
            Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nv);
            // setCompoundDrawables draws nothing until bounds are set. Both sides use the minimum
            // width, which gives a square icon.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            tvAge.setCompoundDrawables(drawable, null, null, null);
            tvAge.setBackgroundResource(R.drawable.app_solid_ffffe9eb_corners_25dp);
            tvAge.setTextColor(Color.parseColor("#FE909A"));
        } else if (userProfile.getUser().getGender() == 1) {
            Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            tvAge.setCompoundDrawables(drawable, null, null, null);
            tvAge.setBackgroundResource(R.drawable.app_solid_ffe7f2fd_corners_25dp);
            tvAge.setTextColor(Color.parseColor("#88BCF3"));
        } else {
            tvAge.setVisibility(View.GONE);
        }
        //家族成员
        tvFamilyNumTitle.setText(StringFormatter.format(getString(R.string.app_activity_family_detail_family_member_title), userProfile.getLevel()));
        List<FamilyDetail.Visitor> visitors = userProfile.getVisitors();
        // Shows at most five members and pads with empty slots, so the row always has five.
        // Example: 3 visitors give 3 member views and 2 empty ones; 7 visitors give the first 5
        // and no padding. getVisitors() must not return null.
        List<FamilyDetail.Visitor> memberList = visitors.subList(0, Math.min(5, visitors.size()));
        // Removes the slots from the previous bind. Without this, each onStart reload would append
        // five more.
        llFamilyMember.removeAllViews();
        for (FamilyDetail.Visitor visitor : memberList) {
            llFamilyMember.addView(createMemberView(visitor));
        }
        int emptyMemberCount = 5 - memberList.size();
        if (emptyMemberCount > 0) {
            for (int i = 0; i < emptyMemberCount; ++i) {
                llFamilyMember.addView(createMemberView(null));
            }
        }
        // The listeners are reattached on every bind so their lambdas capture the newest detail
        // rather than one from an earlier load.
        vwOwner.setOnClickListener(v -> onPatriarchProfileClick(userProfile, v));
        tvFamilyNumTitle.setOnClickListener(this::onRankClick);
        tvVisitor.setOnClickListener(v -> onExitClick(userProfile, v));
        btnApplyJoin.setOnClickListener(v -> onJoinClick(userProfile, v));
        tvFamilyShare.setOnClickListener(this::onShareClick);
        tvFamilySign.setOnClickListener(v -> onApplyClick(userProfile, v));
        btnJoinChat.setOnClickListener(v -> onFamilyChatClick(userProfile, v));

    }

    /**
     * Builds one member slot. A null visitor gives the empty placeholder.
     */
    public final View createMemberView(@Nullable FamilyDetail.Visitor visitor) {
        // Inflated without a parent, so the LinearLayout params are set here: wrap-content size,
        // centred horizontally, and a 6dp end margin between slots.
        View view = View.inflate(this, R.layout.app_item_home_famify_user_member, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMarginEnd(DensityUtils.dpToPx(6.0F));
        view.setLayoutParams(layoutParams);
        //成员
        ImageView userAvatar = view.findViewById(R.id.iv_user_avatar);
        ImageView role = view.findViewById(R.id.iv_role);
        TextView tvUserName = view.findViewById(R.id.tv_user_name);

        if (visitor != null) {
            //成员
            ImageLoader.getInstance().loadImage(this, visitor.getUser().getPortrait(), userAvatar, null);
            userAvatar.setOnClickListener(v -> onMemberProfileClick(visitor, v));
            // Count 0 and count 1 each set a role badge, and count 2 clears it with resource 0.
            // Any other value leaves whatever the layout defines.
            switch (visitor.getCount()) {
                case 0://族长
                    role.setImageResource(R.mipmap.app_family_info_member_owner_icon);
                    break;
                case 1://族副
                    role.setImageResource(R.mipmap.app_family_info_member_fu_icon);
                    break;
                case 2://普通成员
                    role.setImageResource(0);
                    break;
            }
            tvUserName.setText(visitor.getUser().getNickName());
        } else {
            //空
            userAvatar.setImageResource(R.mipmap.app_family_info_member_empty_icon);
            tvUserName.setText(R.string.app_activity_family_detail_family_member_empty);
            tvUserName.setTextColor(Color.parseColor("#B4BACA"));
        }

        return view;
    }

    /**
     * The request is disposed at ON_DESTROY. Each success rebinds the whole screen, and each error
     * is only logged, which leaves the previous content in place.
     */
    public final void loadFamilyDetail() {
        MainRepository.getInstance().loadFamilyDetailPage(familyId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::bindFamilyDetail, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that initBeforeView reads, so a recreated activity restores
        // this family.
        outState.putLong(EXTRA_FAMILY_ID, familyId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on each onStart refreshes the page when the user returns from screens opened
        // here, such as chat or settings.
        loadFamilyDetail();
    }
}
