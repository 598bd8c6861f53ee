/*
 * Shows the guardians of the user whose id arrives in the launch extras or saved state: the
 * top-ranked guard fills a header and the rest fill a paged list with pull to refresh and load
 * more. initBeforeView reads userId, then initWindow binds the views, wires the refresh layout and
 * adapter, and starts loadGuards(1) and loadUser together. Guard pages pass through bindGuards,
 * which splits page 1 into the header (bindFirstGuard) and the list, while bindUser stores
 * targetUser. Because the two responses can arrive in either order, both bindFirstGuard and
 * bindUser decide whether the guard button is shown, and the guard dialog opens only after
 * targetUser is set. The page field is shared by the refresh listener and the error handler in
 * loadGuards.
 */
package com.evdarex.sliao.ui.user;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.mine.widget.MyVipPrivilegeDescPopupWindow;
import com.evdarex.sliao.ui.user.widget.UserGuardDialog;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import app.api.Logger;

import app.model2.IntimacyList;

import app.navigation.AppNavigator;

import razerdp.basepopup.BasePopupWindow;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;

import res.DrawableResHelper;

import schedulers.SchedulerProvider;

import text.StringFormatter;

import app.util.DensityUtils;
import app.util.ImageLoader;

public class UserGuardianActivity extends BaseActivity {
    /**
     * Key for the target user's id, used both in the launch extras and in the saved state, so one
     * read in initBeforeView covers a fresh start and a recreation.
     */
    public static final String EXTRA_USER_ID = UserGuardianActivity.class.getName() + ".userId";
    /**
     * Null until loadUser succeeds; onGuardButtonClick ignores taps while it is null.
     */
    public TUser targetUser;
    public long userId;

    /**
     * True when the signed-in user is the one whose guardians are shown; computed once in
     * initWindow.
     */
    public boolean isSelf = false;
    public ImageView headerBack;
    public ImageView userAvatar;
    public ImageView guardAvatar;
    public ImageView guardFrame;
    public TextView levelText;
    public TextView nameText;

    public TextView ageText;
    public TextView infoText;
    public Button taButton;
    public RecyclerView guardList;
    public SmartRefreshLayout refreshLayout;
    public ImageView explainButton;
    public BaseRadioAdapter<IntimacyList.IntimacyItem, BaseViewHolder> adapter;
    /**
     * 1-based number of the last requested guard page: load more raises it, refresh resets it to
     * 1, and a failed load more lowers it again.
     */
    public int page = 1;

    @Override
    public void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state wins on recreation; onSaveInstanceState writes the same key. getLong returns
        // 0 when the key is absent.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        userId = bundle.getLong(EXTRA_USER_ID);
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        TUser user = SelfRepository.getInstance().getSelfUser();
        // Relies on initBeforeView having set userId first; with no signed-in user isSelf stays
        // false.
        isSelf = user != null && user.getUserId() == userId;

        headerBack = findViewById(R.id.header_back);
        userAvatar = findViewById(R.id.iv_user_avatar);
        guardAvatar = findViewById(R.id.iv_guard_avatar);
        guardFrame = findViewById(R.id.iv_guard_frame);
        levelText = findViewById(R.id.tv_guard_level);
        nameText = findViewById(R.id.tv_guard_name);
        ageText = findViewById(R.id.tv_age);
        infoText = findViewById(R.id.tv_guard_info);
        taButton = findViewById(R.id.btn_guard_ta);
        guardList = findViewById(R.id.rv_guard);
        refreshLayout = findViewById(R.id.srl_refresh);
        explainButton = findViewById(R.id.iv_explain);

        headerBack.setOnClickListener(this::onBackClick);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The field is raised before the request; the error handler in loadGuards undoes
                // it if this page fails.
                page++;
                loadGuards(page);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes bindGuards treat the result as a first page, replacing both
                // the header and the list.
                page = 1;
                loadGuards(page);
            }
        });

        adapter = new BaseRadioAdapter<IntimacyList.IntimacyItem, BaseViewHolder>(R.layout.app_item_user_guard) {
            @Override
            public void convert(@NonNull BaseViewHolder helper, IntimacyList.IntimacyItem item) {
                int position = helper.getBindingAdapterPosition();

                TextView rank = helper.getView(R.id.tv_rank_num);
                TextView ageText = helper.getView(R.id.tv_age);

                rank.setText(String.valueOf(item.getRank()));
                // Only the style depends on position; the shown number comes from the item. The
                // first two rows get white text on the badge image and the rest grey text with no
                // background. Since page 1 moves the top guard into the header, these rows hold
                // the second and third entries.
                if (position < 2) {
                    rank.setTextColor(Color.WHITE);
                    rank.setBackgroundResource(R.mipmap.app_user_guard_item_rank_num);
                } else {
                    rank.setTextColor(Color.parseColor("#ff838a9e"));
                    rank.setBackground(null);
                }
                ImageLoader.getInstance().loadImage(UserGuardianActivity.this, item.getUser().getPortrait(), helper.getView(R.id.iv_guard_avatar), null);
                helper.setText(R.id.tv_guard_name, item.getUser().getNickName());
                ageText.setText(String.valueOf(item.getUser().getAge()));
                ageText.setVisibility(View.VISIBLE);
                // Gender 0 and 1 each get their own icon, background and colour; any other value
                // hides the age tag. Visibility is reset to VISIBLE first because holders are
                // recycled.
                if (item.getUser().getGender() == 0) {
                    Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nv);
                    // setCompoundDrawables draws nothing unless bounds are set; both sides use the
                    // minimum width, so the icon is drawn as a square of that width.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                    ageText.setCompoundDrawables(drawable, null, null, null);
                    ageText.setBackgroundResource(R.drawable.app_solid_ffffe9eb_corners_25dp);
                    ageText.setTextColor(Color.parseColor("#FE909A"));
                } else if (item.getUser().getGender() == 1) {
                    Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nan);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                    ageText.setCompoundDrawables(drawable, null, null, null);
                    ageText.setBackgroundResource(R.drawable.app_solid_ffe7f2fd_corners_25dp);
                    ageText.setTextColor(Color.parseColor("#88BCF3"));
                } else {
                    ageText.setVisibility(View.GONE);
                }
                TextView intimateNum = helper.getView(R.id.tv_intimate_num);
                // The %.1f pattern shows intimacy with one decimal, e.g. 12.34 becomes "12.3℃".
                intimateNum.setText(StringFormatter.format("%.1f℃", item.getLevelInfo().getIntimacy()));
            }
        };
        adapter.setOnItemClickListener(this::onGuardItemClick);
        guardList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        guardList.setAdapter(adapter);
        explainButton.setOnClickListener(this::showExplainPopup);

        // Both requests start at once and can finish in either order, which is why the guard
        // button's visibility is settled in two places.
        loadGuards(page);
        loadUser();
    }

    /**
     * Runs after every guard request ends, on success or error, through doFinally. The empty
     * layout is inflated only when none with children exists yet; the adapter shows it when it
     * holds no data.
     */
    private void showEmptyView() throws Exception {
        // stop both refresh indicators
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            View inflate = View.inflate(this, R.layout.app_item_user_guard_empty, null);
            // MATCH_PARENT makes the empty view fill the list area.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            inflate.setLayoutParams(params);
            adapter.setEmptyView(inflate);
        }
    }

    public final void loadGuards(int page) {
        // Asks for 20 items per page; bindGuards uses the same 20 to decide whether more pages
        // exist.
        MainRepository.getInstance()
                .fetchGuardSelf(userId, page, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::showEmptyView)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(intimacyList -> bindGuards(page, intimacyList), throwable -> {
                    // The lambda's page is the requested page, not the field. A failed load more
                    // is undone only if it is still the latest request: page 3 failing while the
                    // field is 3 sets it to 2, so the next load more asks for 3 again. If a
                    // refresh reset the field to 1 meanwhile, nothing changes.
                    if (page > 1 && this.page == page) {
                        this.page--;
                    }
                    ServiceLocator.get(Logger.class).error(throwable);
                });
    }


    private void bindGuards(int page, IntimacyList intimacyList) throws Exception {
        List<IntimacyList.IntimacyItem> items = intimacyList.getItems();
        int size = items.size();
        // A first page replaces everything: item 0 goes to the header and the rest to the list.
        // With 5 items the header gets item 0 and the list items 1 to 4. With 0 items the list is
        // cleared and the header keeps its earlier content.
        if (page == 1) {
            if (size > 0) {
                bindFirstGuard(items.get(0));
            }
            if (size > 1) {
                adapter.setList(items.subList(1, size));
            } else {
                adapter.setList(new ArrayList<>(0));
            }
        } else {
            // Later pages append all their items; none go to the header.
            adapter.addData(items);
        }
        // a short page means there is nothing more to load
        refreshLayout.setNoMoreData(size < 20);
    }

    public final void loadUser() {
        UserInfoRepository.getInstance()
                .getUser(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::bindUser, ServiceLocator.get(Logger.class)::error);
    }

    private void bindUser(TUser user) throws Exception {
        this.targetUser = user;
        // targetUser is set before the image loads. The guard button depends only on this field.
        // When the top guard came first, bindFirstGuard could not yet compare the genders: its
        // button is hidden here when the target's gender equals the viewer's.
        TUser self = SelfRepository.getInstance().getSelfUser();
        // hasOnClickListeners is true only after bindFirstGuard has set the button's listener, so
        // this check acts only when the header guard was bound before targetUser arrived.
        if (taButton.hasOnClickListeners() && self != null && user.getGender() == self.getGender()) {
            taButton.setVisibility(View.GONE);
        }
        // Only the target's avatar is blurred here; the blur arguments go to the loader as they
        // are.
        ImageLoader.getInstance().loadImageWithBlur(this, user.getPortrait(), userAvatar, 4, 8, null);
    }

    @SuppressLint("SetTextI18n")
    public final void bindFirstGuard(IntimacyList.IntimacyItem item) {
        // Every header field is rewritten on each first-page result, including a refresh.
        ImageLoader.getInstance().loadImage(this, item.getUser().getPortrait(), guardAvatar, null);
        guardAvatar.setOnClickListener(v -> openUserProfile(item, v));
        // Level and title fill "LV%d %s", e.g. level 3 with title t gives "LV3 t".
        levelText.setText(StringFormatter.format("LV%d %s", item.getLevelInfo().getLevelBean().getLevel(), item.getLevelInfo().getLevelBean().getTitle()));
        nameText.setText(item.getUser().getNickName());
        ageText.setVisibility(View.VISIBLE);
        if (item.getUser().getGender() == 0) {
            Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nv);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            ageText.setCompoundDrawables(drawable, null, null, null);
            ageText.setBackgroundResource(R.drawable.app_solid_ffffe9eb_corners_25dp);
            ageText.setTextColor(Color.parseColor("#FE909A"));
        } else if (item.getUser().getGender() == 1) {
            Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            ageText.setCompoundDrawables(drawable, null, null, null);
            ageText.setBackgroundResource(R.drawable.app_solid_ffe7f2fd_corners_25dp);
            ageText.setTextColor(Color.parseColor("#88BCF3"));
        } else {
            ageText.setVisibility(View.GONE);
        }
        // Days and formatted intimacy come from two localized strings, joined by four spaces.
        infoText.setText(StringFormatter.format(getString(R.string.app_activity_guardian_day), item.getLevelInfo().getDays()) + "    " + StringFormatter.format(getString(R.string.app_home_rank_header_intimacy_value), StringFormatter.formatNumber(item.getLevelInfo().getIntimacy())));

         TUser user=SelfRepository.getInstance().getSelfUser();

        // The button is hidden on the viewer's own page, when the top guard is the viewer, or when
        // the target's gender equals the viewer's (once targetUser is loaded; else bindUser hides
        // it). With no self user it stays visible unless isSelf.
        if (isSelf || (user != null && (item.getUser().getUserId() == user.getUserId() || (targetUser != null && targetUser.getGender() == SelfRepository.getInstance().getSelfUser().getGender())))) {
            taButton.setVisibility(View.GONE);
        } else {
            taButton.setVisibility(View.VISIBLE);
        }
        // The listener is set even when the button is hidden; bindUser uses its presence to know
        // the header has been bound.
        taButton.setOnClickListener(v -> onGuardButtonClick(item, v));
    }

    /**
     * Static forwarders to the private handlers, following the same pattern as handleGuardClick,
     * handleBackClick and handleExplainClick.
     */
    public static void openGuardProfile(UserGuardianActivity userGuardianActivity, IntimacyList.IntimacyItem item, View view) {
        userGuardianActivity.openUserProfile(item, view);
    }

    private void openUserProfile(IntimacyList.IntimacyItem item, View view) {
        // Opens the header guard's profile, not the target user's.
        AppNavigator.getInstance().openUserHome(this, item.getUser().getUserId());
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_user_guard;
    }

    public static void handleGuardClick(UserGuardianActivity userGuardianActivity, IntimacyList.IntimacyItem item, View view) {
        userGuardianActivity.onGuardButtonClick(item, view);
    }

    private void onGuardButtonClick(IntimacyList.IntimacyItem item, View view) {
        // The dialog needs the target user, so taps do nothing until loadUser has succeeded.
        if (targetUser == null) {
            return;
        }
        showGuardDialog(item);
    }

    public static void handleBackClick(UserGuardianActivity userGuardianActivity, View view) {
        userGuardianActivity.onBackClick(view);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onGuardItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // Reads from the activity's adapter field, not the callback parameter of the same name.
        IntimacyList.IntimacyItem item = this.adapter.getItem(position);
        AppNavigator.getInstance().openUserHome(this, item.getUser().getUserId());
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    public final void showGuardDialog(IntimacyList.IntimacyItem item) {
        // The dialog receives both the loaded target user and the tapped guard item.
        UserGuardDialog dialog = new UserGuardDialog(this, targetUser, item);
        dialog.show();
    }

    public static void handleExplainClick(UserGuardianActivity userGuardianActivity, View view) {
        userGuardianActivity.showExplainPopup(view);
    }

    private void showExplainPopup(View view) {
        new MyVipPrivilegeDescPopupWindow(this)
                .setContent(getString(R.string.app_activity_guardian_explain))
                .setPopupGravityMode(BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE, BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR)
                .setPopupGravity(Gravity.END | Gravity.BOTTOM)
                .setOffsetX(-DensityUtils.dpToPxWithContext(this, 2.0f))
                .setOffsetY(-DensityUtils.dpToPxWithContext(this, 8.0f))
                .showPopupWindow(explainButton);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the launch key so initBeforeView can restore it after recreation.
        outState.putLong(EXTRA_USER_ID, userId);
    }
}
