/*
 * Shows a paged list of families with pull-to-refresh and load-more, plus a header card for the
 * user's own family when they belong to one. initWindow wires the views and the list adapter, then
 * requests page 1. onStart and each SelfFamilyIdChangedEvent pass the current family id to
 * applyFamilyId, which either loads and binds the header (loadFamilyHeader, then bindFamilyHeader)
 * or removes it and shows the create-family entry. The page counter is shared by the refresh and
 * load-more callbacks and by the error handler of loadFamilyPage. Creating a family is gated on
 * the user's level or charm level.
 */
package com.evdarex.sliao.ui.message.family;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.IconResources;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.holder.SelfFamilyIdChangedEvent;
import app.inject.ServiceLocator;
import app.api.Logger;
import app.model2.FamilyList;
import app.model2.FamilyDetail;
import app.navigation.AppNavigator;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import schedulers.SchedulerProvider;

import org.greenrobot.eventbus.Subscribe;

import functions.Consumers;

import adapter.BaseRadioAdapter;

import java.util.ArrayList;
import java.util.List;

import text.StringFormatter;

import org.greenrobot.eventbus.ThreadMode;

import dispose.AutoDisposeHelper;

public class HomeFamilyActivity extends BaseActivity {
    public ImageView backIcon;
    public TextView createFamilyText;
    public ImageView searchIcon;
    public View topBanner;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public View headerView;
    public View emptyView;
    public Button createButton;
    /**
     * 1-based number of the last page requested. Load-more increments it before requesting,
     * refresh resets it to 1, and a failed load-more steps it back.
     */
    public int page = 1;
    public BaseRadioAdapter<FamilyList.FamilyItem, BaseViewHolder> adapter;
    /**
     * Created on the first refused create attempt and reused after that.
     */
    public CommonWhiteDialog limitDialog;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_home_famify;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle bundle) {
        super.initWindow(bundle);
        backIcon = findViewById(R.id.header_back);
        createFamilyText = findViewById(R.id.tv_create_family);
        searchIcon = findViewById(R.id.iv_family_search);
        topBanner = findViewById(R.id.vw_top_banner);
        recyclerView = findViewById(R.id.rv_family);
        refreshLayout = findViewById(R.id.srl_refresh);
        // Both views are inflated without a parent, so their layout params are set by hand: the
        // header spans the width and wraps its height, and the empty view fills the list.
        headerView = View.inflate(this, R.layout.app_item_home_famify_header, null);
        emptyView = View.inflate(this, R.layout.app_item_home_famify_empty, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        createButton = emptyView.findViewById(R.id.btn_create_family);
        backIcon.setOnClickListener((v) -> {
            finish();
        });
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setRefreshFooter(classicsFooter);
        // Refresh and load-more both end in loadFamilyPage, differing only in how they move the
        // page counter.
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
        refreshLayout.setOnLoadMoreListener(this::onLoadMoreRequested);
        searchIcon.setOnClickListener(v -> AppNavigator.getInstance().toFamilySearch(this));
        createFamilyText.setOnClickListener(v -> tryCreateFamily());
        createButton.setOnClickListener(v -> tryCreateFamily());
        topBanner.setOnClickListener(v -> {
            // The intro URL is read from the cached server config on every tap, not once at setup.
            AppNavigator.getInstance().toWebWithTitle(this, ConfigManager.getInstance().getCachedServerConfig().getData().getFamilyIntroUrl(), getString(R.string.app_activity_family_home));
        });
        adapter = new BaseRadioAdapter<FamilyList.FamilyItem, BaseViewHolder>(R.layout.app_item_home_famify) {
            @Override
            public void convert(BaseViewHolder helper, FamilyList.FamilyItem item) {
                ImageLoader.getInstance().loadImage(HomeFamilyActivity.this, item.getPortrait(), helper.getView(R.id.iv_family_cover), null);
                helper.setText(R.id.tv_family_name, item.getName());
                helper.setText(R.id.tv_prestige_num, StringFormatter.format(HomeFamilyActivity.this.getString(R.string.app_activity_family_home_item_exp_num), item.getExp()));
                helper.setText(R.id.tv_family_member_num, StringFormatter.format(HomeFamilyActivity.this.getString(R.string.app_room_game_sing_online_number), item.getMemberNum()));
                helper.setText(R.id.tv_family_desc, item.getDesc());
                ImageView levelImg = helper.getView(R.id.iv_family_level);
                // Rank 1 maps to icon index 0, so rank 3 loads icon 2. A rank of 0 or less clears
                // the image so a recycled row does not keep another family's icon.
                if (item.getRank() > 0) {
                    ImageLoader.getInstance().loadIcon(HomeFamilyActivity.this, IconResources.getInstance().getFamilyIcon(item.getRank() - 1), levelImg, null);
                } else {
                    levelImg.setImageDrawable(null);
                }
                TextView joinTv = helper.getView(R.id.tv_join_family);
                // The first label and style apply while there is room: max 50 with 49 members gets
                // them, while 50 of 50 gets the second label and the grey style.
                if (item.getMaxMemberNum() > item.getMemberNum()) {
                    joinTv.setText(R.string.app_activity_family_home_item_state_btn);
                    joinTv.setTextColor(Color.parseColor("#ff7d6ef3"));
                    joinTv.setBackgroundResource(R.drawable.app_home_family_item_join_btn_bg);
                } else {
                    joinTv.setText(R.string.app_activity_family_home_item_state_btn2);
                    joinTv.setTextColor(Color.parseColor("#B1B7C8"));
                    joinTv.setBackgroundResource(R.drawable.app_home_family_item_join_btn_bg2);
                }
            }
        };
        adapter.setOnItemClickListener((clickedAdapter, view, position) -> {
            FamilyList.FamilyItem familyItem = adapter.getItem(position);
            AppNavigator.getInstance().toFamilyDetail(this, familyItem.getId());
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Only the list is loaded here. The header is added later by applyFamilyId, called from
        // onStart.
        loadFamilyPage(page);
    }

    /** Opens the home page of the member, as a tap on the member's avatar does. */
    public static void dispatchOpenMemberUser(HomeFamilyActivity activity, FamilyDetail.Visitor visitor, View view) {
        AppNavigator.getInstance().openUserHome(activity, visitor.getUser().getUserId());
    }

    /** Opens family search, as a tap on the search icon does. */
    public static void dispatchOpenFamilySearch(HomeFamilyActivity activity, View view) {
        AppNavigator.getInstance().toFamilySearch(activity);
    }

    /** Opens the family introduction page, as a tap on the top banner does. */
    public static void dispatchOpenFamilyIntro(HomeFamilyActivity activity, View view) {
        AppNavigator.getInstance().toWebWithTitle(activity, ConfigManager.getInstance().getCachedServerConfig().getData().getFamilyIntroUrl(), activity.getString(R.string.app_activity_family_home));
    }

    /** Opens the detail page of the family in the header, as a tap on the header does. */
    public static void dispatchOpenMemberProfile(HomeFamilyActivity activity, FamilyDetail detail, View view) {
        AppNavigator.getInstance().toFamilyDetail(activity, detail.getUserId());
    }

    /**
     * Builds one member slot for the header row. A null visitor yields a placeholder avatar and
     * grey label with no click handler. The 6dp end margin spaces the slots.
     */
    public final View createMemberView(FamilyDetail.Visitor visitor) {
        View memberView = View.inflate(this, R.layout.app_item_home_famify_user_member, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMarginEnd(DensityUtils.dpToPx(6.0F));
        memberView.setLayoutParams(layoutParams);
        ImageView userAvatar = memberView.findViewById(R.id.iv_user_avatar);
        ImageView roleTag = memberView.findViewById(R.id.iv_role);
        TextView userName = memberView.findViewById(R.id.tv_user_name);
        if (visitor != null) {
            ImageLoader.getInstance().loadImage(this, visitor.getUser().getPortrait(), userAvatar, null);
            userAvatar.setOnClickListener(v -> {
                AppNavigator.getInstance().openUserHome(this, visitor.getUser().getUserId());
            });
            // 0 and 1 select a role badge and 2 clears it. Any other value has no branch, so the
            // badge keeps whatever the inflated layout shows.
            switch (visitor.getCount()) {
                case 0:
                    roleTag.setImageResource(R.mipmap.app_family_info_member_owner_icon);
                    break;
                case 1:
                    roleTag.setImageResource(R.mipmap.app_family_info_member_fu_icon);
                    break;
                case 2:
                    roleTag.setImageResource(0);
                    break;
            }
            userName.setText(visitor.getUser().getNickName());
        } else {
            userAvatar.setImageResource(R.mipmap.app_family_info_member_empty_icon);
            userName.setText(R.string.app_activity_family_home_member_empty);
            userName.setTextColor(Color.parseColor("#B4BACA"));
        }
        return memberView;
    }


    public final void loadFamilyHeader(long id) {
        // The header view is attached once, before its data arrives. bindFamilyHeader fills it in
        // each time the detail loads.
        if (headerView.getParent() == null) {
            adapter.addHeaderView(headerView, 0);
        }
        // The result is bound on the main thread and disposed at ON_DESTROY. Errors are only
        // logged, so the header keeps its earlier content.
        MainRepository.getInstance().loadFamilyDetailPage(id)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::bindFamilyHeader, ServiceLocator.get(Logger.class)::error);
    }

    public final void loadFamilyPage(int page) {
        // The page size of 20 must match the no-more-data check in onFamilyPageLoaded. doFinally
        // stops both indicators on success and on failure.
        MainRepository.getInstance().loadFamilyList(page, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::finishRefreshing)
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(familyPage -> onFamilyPageLoaded(page, familyPage), throwable -> {
                    // A failed load-more steps the counter back so the same page is requested again.
                    if (page > 1 && this.page == page) {
                        this.page = page - 1;
                    }
                    ServiceLocator.get(Logger.class).error(throwable);
                });
    }

    /**
     * One callback ends either gesture, so it finishes both refresh and load-more.
     */
    private void finishRefreshing() throws Exception {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Looks up the header's views on every bind and replaces the detail click listener, so
     * repeated loads rebind cleanly.
     */
    public final void bindFamilyHeader(FamilyDetail detail) {
        ImageView avatar = headerView.findViewById(R.id.iv_family_avatar);
        TextView familyNameNum = headerView.findViewById(R.id.tv_family_name_num);
        ImageView level = headerView.findViewById(R.id.iv_family_level);
        TextView owner = headerView.findViewById(R.id.tv_patriarch);
        TextView desc = headerView.findViewById(R.id.tv_family_desc);
        LinearLayout llFamilyMember = headerView.findViewById(R.id.ll_family_member);
        TextView prestigeNum = headerView.findViewById(R.id.tv_prestige_num);
        View toDetail = headerView.findViewById(R.id.vw_to_detail);
        ImageLoader.getInstance().loadImage(this, detail.getSignature(), avatar, null);
        toDetail.setOnClickListener(v -> AppNavigator.getInstance().toFamilyDetail(this, detail.getUserId()));
        // Same level-to-icon mapping as the list rows: level 1 is icon 0, and 0 clears the icon.
        if (detail.getStats().getLevel() > 0) {
            ImageLoader.getInstance().loadIcon(this, IconResources.getInstance().getFamilyIcon(detail.getStats().getLevel() - 1), level, null);
        } else {
            level.setImageDrawable(null);
        }
        familyNameNum.setText(StringFormatter.format("%s(%d)", detail.getAvatarUrl(), detail.getLevel()));
        // The owner line is built from a fixed label followed by the owner's nickname, with a
        // colour applied through the builder.
        SpannableTextBuilder.from(owner)
                .append(getString(R.string.app_activity_family_home_owner))
                .append(detail.getUser().getNickName())
                .color(Color.parseColor("#F3BF75"))
                .apply();
        prestigeNum.setText(StringFormatter.format(getString(R.string.app_activity_family_home_item_exp_num), detail.getStats().getExp()));
        desc.setText(detail.getRegion());
        List<FamilyDetail.Visitor> visitorList = detail.getVisitors();
        //最多显示5个家族成员
        visitorList = visitorList.subList(0, Math.min(5, visitorList.size()));
        // Clearing first makes a rebind replace the member slots instead of appending more.
        llFamilyMember.removeAllViews();
        for (FamilyDetail.Visitor visitor : visitorList) {
            llFamilyMember.addView(createMemberView(visitor));
        }
        // Pads the row to exactly five slots. Three visitors add two placeholders; five add none.
        int count = 5 - visitorList.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                llFamilyMember.addView(createMemberView(null));
            }
        }
    }

    private void onLoadMoreRequested(RefreshLayout refreshLayout) {
        // The counter moves before the request; loadFamilyPage steps it back if this page fails.
        page++;
        loadFamilyPage(page);
    }

    private void onRefreshRequested(RefreshLayout refreshLayout) {
        // Page 1 makes onFamilyPageLoaded replace the list instead of appending to it.
        page = 1;
        loadFamilyPage(page);
    }

    public final void tryCreateFamily() {
        TUser user = SelfRepository.getInstance().getSelfUser();
        // Without a cached self user the tap does nothing, with no dialog or navigation.
        if (user == null) {
            return;
        }
        // Either level reaching 5 allows creation: level 3 with charm 6 passes, while 4 and 4
        // shows the limit dialog.
        if (!(user.getLevel() >= 5 || user.getCharmLvl() >= 5)) {
            showCreateLimitDialog();
        } else {
            //创建家族
            AppNavigator.getInstance().toCreateFamily(this);
        }
    }

    /**
     * Drops the user's own family from each page, since that family is shown in the header
     * instead.
     */
    private void onFamilyPageLoaded(int page, FamilyList familyList) throws Exception {
        List<FamilyList.FamilyItem> familyItems;
        Long selfFamilyId = SelfRepository.getInstance().getFamilyId();
        if (selfFamilyId == null) {
            familyItems = familyList.getFamilies();
        } else {
            familyItems = new ArrayList<>();
            for (FamilyList.FamilyItem item : familyList.getFamilies()) {
                // Unboxes the cached id so the comparison is by value.
                if (item.getId() != selfFamilyId.longValue()) {
                    familyItems.add(item);
                }
            }
        }
        // Page 1 replaces the adapter data; later pages append.
        if (page == 1) {
            adapter.setNewData(familyItems);
        } else {
            adapter.addData(familyItems);
        }
        // Uses the unfiltered count. A full page of 20 that loses the user's own family to the
        // filter still allows load-more, while 12 results mark the end.
        refreshLayout.setNoMoreData(familyList.getFamilies().size() < 20);
        // The empty view is set only when the server returned no families and the header is absent
        // or empty. This method never clears it again.
        if (familyList.getFamilies().isEmpty() && (adapter.getHeaderLayout() == null || adapter.getHeaderLayout().getChildCount() == 0)) {
            adapter.setEmptyView(emptyView);
        }
    }

    /**
     * Delivered on the main thread, so applyFamilyId can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfFamilyIdChanged(SelfFamilyIdChangedEvent event) {
        applyFamilyId(event.getFamilyId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the cached id at once so the header and create entry match the known state. The
        // value emitted by the fetch is ignored here.
        applyFamilyId(SelfRepository.getInstance().getFamilyId());
        SelfRepository.getInstance().fetchSelfFamilyId()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.ignore(), ServiceLocator.get(Logger.class)::error);
        // Registered only between onStart and onStop. Events fired while stopped are missed, but
        // the next onStart re-applies the cached id.
        SelfRepository.getInstance().getClient().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SelfRepository.getInstance().getClient().unregister(this);
    }

    public final void showCreateLimitDialog() {
        // Built once; later refusals only show it again.
        if (limitDialog == null) {
            limitDialog = new CommonWhiteDialog(this);
            limitDialog.setContentText(getString(R.string.app_activity_family_create_limit));
            limitDialog.hideButtons();
            limitDialog.setConfirmText(getString(R.string.app_common_ok));
            // Confirm and cancel both just dismiss the dialog.
            limitDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        limitDialog.show();
    }

    public final void applyFamilyId(Long familyId) {
        // With no family, the header is removed and the create entry shown. With a family, the
        // detail is requested again on every call, so each onStart and each event triggers a
        // reload.
        if (familyId == null) {
            adapter.removeHeaderView(headerView);
            createFamilyText.setVisibility(View.VISIBLE);
        } else {
            loadFamilyHeader(familyId);
            createFamilyText.setVisibility(View.GONE);
        }
    }
}
