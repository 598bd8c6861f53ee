/*
 * Shows the members of one family in a paged list with pull-to-refresh and load-more, and lets the
 * viewer act on them. The flag argument picks the mode: 0 lists members with role badges and
 * experience values, sorted by sortType; 1 lists users from the muted-members endpoint. Both modes
 * share page, refreshLayout and the loaded role. Refresh and sort changes reset page to 1,
 * load-more advances it, and each response replaces or appends adapter items. A tap on an avatar
 * or name either opens the profile or shows a bit-mask popup menu, chosen from the viewer's role
 * and the target's level. Menu actions call MainRepository and update the tapped item on success,
 * while patriarch-exchange mode sends taps to the ownership transfer dialogs instead.
 */
package app.family;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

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
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.RoleBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.IconResources;
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import adapter.BaseRadioAdapter;
import app.api.Logger;
import base.BaseFragment;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import listener.SortListener;
import app.model2.MutedUserList;
import app.model2.VisitRecordList;
import app.navigation.AppNavigator;
import popup.PopupHelper;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import result.ApiResult;
import schedulers.SchedulerProvider;
import text.StringFormatter;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ViewUtil;

import razerdp.basepopup.BasePopupWindow;
import razerdp.basepopup.QuickPopupConfig;

import java.util.ArrayList;
import java.util.List;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Implements SortListener so a sort change from the host reloads the current mode from page 1
 * through changeSortType.
 */
public class FamilyMemberListFragment extends BaseFragment implements SortListener {

    /**
     * Mode read from the arguments: 0 builds the managed list and 1 builds the muted-member list.
     * Any other value builds no adapter, and refresh or load-more then loads nothing.
     */
    public int flag;
    /**
     * Family whose roles, members and actions every repository call in this fragment targets.
     */
    public long familyId;
    /**
     * Passed to fetchFamilyMembers, and also picks the experience label: 0 shows the total value,
     * any other value shows today's value.
     */
    public int sortType;

    /**
     * Built only when flag is 0. Its items carry a role level (0 owner, 1 manager, others plain)
     * plus an experience value.
     */
    public BaseRadioAdapter<VisitRecordList.VisitRecord, BaseViewHolder> managedMemberAdapter;
    /**
     * Built only when flag is 1. Only the adapter for the active mode is non-null, so each load
     * method must stay tied to its own flag branch.
     */
    public BaseRadioAdapter<MutedUserList.MutedUser, BaseViewHolder> memberAdapter;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    // 是否是族长替换入口
    public boolean exchangePatriarch;

    /**
     * Packs the values under the keys that onViewCreated reads back, so they survive the fragment
     * being recreated by the system.
     */
    public static FamilyMemberListFragment newInstance(int flag, long familyId, int sortType, boolean exchangePatriarch) {
        FamilyMemberListFragment fragment = new FamilyMemberListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", flag);
        bundle.putLong("family_id", familyId);
        bundle.putInt("sort_type", sortType);
        bundle.putBoolean("is_exchange_patriarch", exchangePatriarch);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The layout has to provide srl_refresh and rv_user, which onViewCreated looks up by id.
     */
    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_square_user_list;
    }

    /**
     * Page most recently requested, starting at 1. Refresh, load-more, sort changes and the
     * rollback in onPageLoadFailed all change it, and page 1 responses replace items instead of
     * appending them.
     */
    public int page = 1;

    /**
     * The role is fetched again on each resume, so tap handling follows role changes made while
     * the fragment was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Until the first response arrives, role stays null, and taps in either list only open the
        // user's profile.
        loadRole();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before the list is built because the init methods and their first
        // load already use familyId, sortType and exchangePatriarch.
        flag = requireArguments().getInt("flag");
        familyId = requireArguments().getLong("family_id");
        sortType = requireArguments().getInt("sort_type");
        exchangePatriarch = requireArguments().getBoolean("is_exchange_patriarch", false);
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl_refresh);
        recyclerView = (RecyclerView) findView(R.id.rv_user);
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        // Both listeners go through flag, so one refresh layout serves whichever list was built.
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
        refreshLayout.setOnLoadMoreListener(this::onLoadMoreRequested);
        // Sets up one adapter and starts loading page 1 for the chosen mode.
        switch (flag) {
            case 0:
                initManagedList();
                break;
            case 1:
                initMemberList();
                break;
        }
    }

    /**
     * Sets up the muted-member list, its tap handling and the first page load.
     */
    public final void initMemberList() {
        (memberAdapter = new BaseRadioAdapter<MutedUserList.MutedUser, BaseViewHolder>(R.layout.app_item_famify_member_list) {
            // Rows here never show a role badge or an experience count; only the avatar, name, VIP
            // mark and level icon are filled in.
            @Override
            public void convert(@NonNull BaseViewHolder holder, MutedUserList.MutedUser item) {
                ImageLoader.getInstance().load(requireContext(), item.getUser().getPortrait(), (ImageView) holder.getView(R.id.iv_user_avatar), null);
                // The badge is hidden on every bind, so a recycled row never keeps an earlier
                // state.
                holder.setGone(R.id.iv_role, true);
                holder.setText(R.id.tv_user_name, item.getUser().getNickName());

                if (item.getUser().isVip()) {
                    holder.setGone(R.id.iv_is_vip, false);
                    // The level icon moves right only when the VIP mark beside it is shown.
                    ViewUtil.setMarginStart(holder.getView(R.id.iv_user_level), 7);
                } else {
                    holder.setGone(R.id.iv_is_vip, true);
                    ViewUtil.setMarginStart(holder.getView(R.id.iv_user_level), 0);
                }

                // Gender 0 gets the charm icon from charmLvl, any other gender gets the VIP icon
                // from level. For example, gender 1 with level 3 shows getVipIcon(3).
                holder.setImageResource(R.id.iv_user_level, item.getUser().getGender() == 0 ? IconResources.getInstance().getCharmIcon(item.getUser().getCharmLvl()) : IconResources.getInstance().getVipIcon(item.getUser().getLevel()));
                holder.setGone(R.id.tv_int_num, true);
            }
        }).setOnItemChildClickListener((adapter, clickedView, position) -> {
            // The item is read from the adapter at tap time, so the position matches the current
            // list contents.
            MutedUserList.MutedUser item = memberAdapter.getItem(position);
            // If the role is still unknown, or the response carried none, the tap opens the
            // profile.
            if (role == null || role.getRole() == null) {
                AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
            } else {
                SelfInfo.SelfInfoData selfInfoData = SelfRepository.getInstance().getSelfInfo();
                // If self info is not available, the tap does nothing, because without it the code
                // can't tell whether the row is the viewer.
                if (selfInfoData == null) {
                    return;
                }
                if (item.getUser().getUserId() == selfInfoData.getUserId()) {//用户看自己
                    AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
                } else {
                    switch (role.getRole()) {
                        case 0://族长看族员
                        case 1://管理员看族员
                            // 12 sets bit 2 (kick out) and bit 3 (view info). Bit 5 (unmute) or
                            // bit 4 (mute) is then added from isMuted, so a muted user gives 12 |
                            // 32 = 44 and an unmuted one gives 12 | 16 = 28.
                            showMemberMenu(adapter, clickedView, position, item, 12 | (item.isMuted() ? (1 << 5) : (1 << 4)));
                            break;
                        default://默认操作
                            AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
                            break;
                    }
                }
            }
        });
        // Only taps on these two child views reach the listener; a tap elsewhere on the row does
        // nothing.
        memberAdapter.addChildClickViewIds(R.id.iv_user_avatar, R.id.tv_user_name);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(memberAdapter);
        // At first setup page is 1, so this loads the first page.
        loadMembers(page);
    }

    /**
     * Resets to page 1 so the response replaces the list instead of adding to it.
     */
    private void onRefreshRequested(RefreshLayout refreshLayout) {
        page = 1;
        switch (flag) {
            case 0:
                loadManagedMembers(page);
                break;
            case 1:
                loadMembers(page);
                break;
        }
    }

    private void onLoadMoreRequested(RefreshLayout refreshLayout) {
        // The page counter moves before the request. If the request fails, onPageLoadFailed moves
        // it back so the next load-more asks for the same page again.
        page++;
        switch (flag) {
            case 0:
                loadManagedMembers(page);
                break;
            case 1:
                loadMembers(page);
                break;
        }
    }

    /**
     * Viewer's role in this family, as loaded by onRoleLoaded. getRole() 0 is treated as owner and
     * 1 as manager, and a null role or null value means plain taps.
     */
    public RoleBean role;

    public final void initManagedList() {
        (managedMemberAdapter = new BaseRadioAdapter<VisitRecordList.VisitRecord, BaseViewHolder>(R.layout.app_item_famify_member_list) {
            // Unlike the muted list, this row shows a role badge sized by level and the member's
            // experience value.
            @Override
            public void convert(@NonNull BaseViewHolder holder, VisitRecordList.VisitRecord item) {
                ImageLoader.getInstance().load(requireContext(), item.getUser().getPortrait(), (ImageView) holder.getView(R.id.iv_user_avatar), null);
                ImageView roleImage = holder.getView(R.id.iv_role);
                // The owner and manager badges use different widths and start margins so each
                // image fits. Any other level hides the badge, which also clears it on recycled
                // rows.
                switch (item.getLevel()) {
                    case 1:
                        roleImage.setVisibility(View.VISIBLE);
                        ViewUtil.setWidth(roleImage, DensityUtils.dpToPx(43));
                        ViewUtil.setMarginStart(roleImage, 14);
                        ImageLoader.getInstance().loadResource(requireContext(), R.mipmap.app_family_role_manager, roleImage, null);
                        break;
                    case 0:
                        roleImage.setVisibility(View.VISIBLE);
                        ViewUtil.setWidth(roleImage, DensityUtils.dpToPx(35));
                        ViewUtil.setMarginStart(roleImage, 22);
                        ImageLoader.getInstance().loadResource(requireContext(), R.mipmap.app_family_role_owner, roleImage, null);
                        break;
                    default:
                        roleImage.setVisibility(View.GONE);
                        break;
                }
                holder.setText(R.id.tv_user_name, item.getUser().getNickName());

                if (item.getUser().isVip()) {
                    holder.setGone(R.id.iv_is_vip, false);
                    ViewUtil.setMarginStart(holder.getView(R.id.iv_user_level), 7);
                } else {
                    holder.setGone(R.id.iv_is_vip, true);
                    ViewUtil.setMarginStart(holder.getView(R.id.iv_user_level), 0);
                }

                holder.setImageResource(R.id.iv_user_level, item.getUser().getGender() == 0 ? IconResources.getInstance().getCharmIcon(item.getUser().getCharmLvl()) : IconResources.getInstance().getVipIcon(item.getUser().getLevel()));
                // The label follows sortType, and item.getExpValue() is formatted into it.
                holder.setText(R.id.tv_int_num, StringFormatter.format(sortType == 0 ? getString(R.string.app_family_exp_total_value) : getString(R.string.app_family_exp_today_value), item.getExpValue()));
            }
        }).setOnItemChildClickListener((adapter, view, position) -> {
            // The lookup happens at tap time, for the same reason as in the muted list.
            VisitRecordList.VisitRecord item = managedMemberAdapter.getItem(position);
            // 对于族长的特殊处理
            if (exchangePatriarch) {
                // 族长替换其他成员 加入族长等级权限要求
                if (item.getUser().getLevel() >= 5 || item.getUser().getCharmLvl() >= 5) {
                    // A target qualifies when either level or charmLvl is at least 5. For example,
                    // level 3 with charmLvl 6 gets the transfer dialog, while 4 and 4 gets the
                    // limit notice.
                    showTransferDialog(item.getUser());
                } else {
                    showTransferLimitDialog(item.getUser());
                }
                // In exchange mode this return stops every role-based menu, so a tap only ever
                // leads to one of the two transfer dialogs.
                return;
            }

            if (role == null || role.getRole() == null) {
                AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
            } else {
                SelfInfo.SelfInfoData selfInfoData = SelfRepository.getInstance().getSelfInfo();
                if (selfInfoData == null) {
                    return;
                }
                // A tap on your own row always opens your profile, whatever your role.
                if (item.getUser().getUserId() == selfInfoData.getUserId()) {//用户看自己
                    AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
                } else {
                    switch (role.getRole()) {
                        case 0://族长
                            switch (item.getLevel()) {
                                case 1://族长看管理员  14
                                    // 14 = 8 | 4 | 2, which shows view info, kick out and unset
                                    // manager. The mute or unmute bit is added as in the muted
                                    // list.
                                    showManagedMemberMenu(adapter, view, position, item, 14 | (item.isMuted() ? (1 << 5) : (1 << 4)));
                                    break;
                                case 0://看族长
                                    AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
                                    break;
                                default://族长看族员  13
                                    // 13 = 8 | 4 | 1, which shows view info, kick out and set
                                    // manager. So an owner can promote plain members and demote
                                    // managers.
                                    showManagedMemberMenu(adapter, view, position, item, 13 | (item.isMuted() ? (1 << 5) : (1 << 4)));
                                    break;
                            }
                            break;
                        case 1://管理员
                            // A manager gets a menu only for plain members; other managers and the
                            // owner just open as profiles.
                            switch (item.getLevel()) {
                                case 1://管理员看管理员
                                case 0://管理员看族长
                                    AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
                                    break;
                                default://管理员看族员  12
                                    // 12 leaves both manager bits clear, so managers can kick out,
                                    // view or mute, but can't change roles.
                                    showManagedMemberMenu(adapter, view, position, item, 12 | (item.isMuted() ? (1 << 5) : (1 << 4)));
                                    break;
                            }
                            break;
                        default://看族员或者看看族长
                            AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
                            break;
                    }
                }
            }
        });
        // Wired the same way as the muted list: only the avatar and name taps are handled.
        managedMemberAdapter.addChildClickViewIds(R.id.iv_user_avatar, R.id.tv_user_name);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(managedMemberAdapter);
        loadManagedMembers(page);
    }

    /**
     * Errors are only logged, so role keeps its previous value, which may be null. The
     * subscription is disposed on ON_DESTROY, so no result is delivered after the fragment is
     * destroyed.
     */
    public final void loadRole() {
        MainRepository.getInstance()
                .fetchRoleInfo(familyId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onRoleLoaded, ServiceLocator.get(Logger.class)::error);
    }

    private void onRoleLoaded(RoleBean role) throws Exception {
        this.role = role;
    }

    /**
     * Requests pages of 20 muted members. doFinally stops both the refresh and load-more
     * indicators, whether the call succeeds or fails.
     */
    public final void loadMembers(int page) {
        // The page argument is captured in both callbacks, so each response is matched to the page
        // it asked for, not to the current value of the field.
        MainRepository.getInstance()
                .loadMutedMembers(familyId, page, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::finishLoadingMembers)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(members -> onMembersLoaded(page, members), error -> onPageLoadFailed(page, error));
    }

    private void onPageLoadFailed(int page, Throwable error) {
        // The counter is only rolled back when the failed page is still the latest and is past the
        // first page. For example, a failed page 3 while page is 3 sets page to 2. If a refresh
        // reset page to 1 in the meantime, the rollback is skipped.
        if (page > 1 && page == this.page) {
            this.page--;
        }
        ServiceLocator.get(Logger.class).error(error);
    }

    private void onMembersLoaded(int page, MutedUserList members) throws Exception {
        // The end-of-list state uses the page size of 20. A page of 20 items leaves load-more
        // enabled, while 7 items marks no more data.
        List<MutedUserList.MutedUser> data = members.getMutedUsers();
        if (page == 1) {
            // Page 1 replaces the list contents, so a refresh or sort change drops the rows loaded
            // earlier.
            memberAdapter.replaceItems(data);
        } else {
            memberAdapter.appendItems(data);
        }
        //加载完毕
        refreshLayout.setNoMoreData(data.size() >= 20 ? false : true);
    }

    /**
     * One finisher ends both indicators, because the same load is used for refresh and for
     * load-more.
     */
    private void finishLoadingMembers() throws Exception {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }


    /**
     * Same paging pattern as loadMembers, but this endpoint also takes sortType, and the response
     * holds visit records.
     */
    public final void loadManagedMembers(int page) {
        MainRepository.getInstance()
                .fetchFamilyMembers(familyId, page, 20, sortType)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::finishLoadingManagedMembers)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(visits -> onManagedMembersLoaded(page, visits), error -> onPageLoadFailed(page, error));
    }

    private void onManagedMembersLoaded(int page, VisitRecordList visits) throws Exception {
        SelfInfo.SelfInfoData selfInfoData = SelfRepository.getInstance().getSelfInfo();
        // Without self info, the response is dropped; the doFinally in loadManagedMembers still
        // stops the indicators.
        if (null == selfInfoData) return;
        List<VisitRecordList.VisitRecord> addData;
        // The end-of-list check below uses the unfiltered response size. So removing the viewer's
        // own row from a full page of 20 doesn't stop paging too early.
        if (exchangePatriarch) {
            // 过滤自己
            List<VisitRecordList.VisitRecord> data = new ArrayList<>(visits.getVisits().size());
            for (VisitRecordList.VisitRecord item : visits.getVisits()) {
                if (item.getUser().getUserId() != selfInfoData.getUserId()) {
                    data.add(item);
                }
            }
            addData = data;
        } else {
            addData = visits.getVisits();
        }
        // Page 1 replaces the list and later pages append, matching how page is kept.
        if (page == 1) {
            managedMemberAdapter.replaceItems(addData);
        } else {
            managedMemberAdapter.appendItems(addData);
        }
        //加载完毕
        refreshLayout.setNoMoreData(visits.getVisits().size() >= 20 ? false : true);
    }

    private void finishLoadingManagedMembers() throws Exception {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /* 以下为管理员成员各个菜单点击的响应事件
     * position 用于刷新列表
     * item 目标用户-进行数据更新
     * */
    //族员屏蔽
    public void muteMember(MutedUserList.MutedUser item, View view) {
        // Muting goes through the confirmation dialog, and the callback updates this item only
        // after the server accepts the request.
        showMuteDialog(item.getUser(), () -> onMuteMemberSuccess(item));
    }

    public void unmuteMember(MutedUserList.MutedUser item, View view) {
        // The same mute endpoint is called with a duration of 0 to lift a mute, with no
        // confirmation dialog.
        MainRepository.getInstance()
                .muteFamilyMember(familyId, item.getUser().getUserId(), 0L)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> onUnmuteMemberSuccess(item, result), ServiceLocator.get(Logger.class)::error);
    }

    public void kickOutPlainMember(MutedUserList.MutedUser item, BaseQuickAdapter<?, ?> adapter, int position, View view) {
        // The position was captured when the menu opened, and on success that row is removed from
        // the adapter.
        MainRepository.getInstance()
                .kickOutMember(familyId, item.getUser().getUserId())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> onPlainKickOutSuccess(adapter, position, result), ServiceLocator.get(Logger.class)::error);
    }

    public void viewMemberInfo(MutedUserList.MutedUser item, View view) {
        AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
    }

    // 管理人员设置
    public void muteManagedMember(VisitRecordList.VisitRecord item, View view) {
        // Same dialog flow as muteMember, but it updates a visit record instead of a muted-user
        // item.
        showMuteDialog(item.getUser(), () -> onMuteManagedSuccess(item));
    }

    public void unmuteManagedMember(VisitRecordList.VisitRecord item, View view) {
        MainRepository.getInstance()
                .muteFamilyMember(familyId, item.getUser().getUserId(), 0L)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> onUnmuteManagedSuccess(item, result), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Same as kickOutPlainMember for the managed list; success removes the row at the captured
     * position.
     */
    public void kickOutManagedMember(VisitRecordList.VisitRecord item, BaseQuickAdapter<?, ?> adapter, int position, View view) {
        MainRepository.getInstance()
                .kickOutMember(familyId, item.getUser().getUserId())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> onManagedKickOutSuccess(adapter, position, result), ServiceLocator.get(Logger.class)::error);
    }

    public void viewManagedMemberInfo(VisitRecordList.VisitRecord item, View view) {
        AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
    }

    public void requestUnsetManager(VisitRecordList.VisitRecord item, BaseQuickAdapter<?, ?> adapter, int position, View view) {
        // On success the member drops back to level 2, so the row loses its manager badge.
        MainRepository.getInstance()
                .removeManager(familyId, item.getUser().getUserId())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> onUnsetManagerSuccess(item, adapter, position, result), ServiceLocator.get(Logger.class)::error);
    }

    public void requestSetManager(VisitRecordList.VisitRecord item, BaseQuickAdapter<?, ?> adapter, int position, View view) {
        // On success the member becomes level 1, so the row shows the manager badge.
        MainRepository.getInstance()
                .addFamilyManager(familyId, item.getUser().getUserId())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> onSetManagerSuccess(item, adapter, position, result), ServiceLocator.get(Logger.class)::error);
    }

    /* 请求成功的响应 */
    public static void onMuteMemberSuccess(MutedUserList.MutedUser item) {
        // Neither convert reads isMuted; only the menu masks do. So the flag is updated in place
        // without redrawing the row, and the next menu offers unmute.
        item.setMuted(true);
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_operate_success);
    }

    public static void onUnmuteMemberSuccess(MutedUserList.MutedUser item, ApiResult result) throws Exception {
        // Clearing the flag makes the next menu for this row offer mute again.
        item.setMuted(false);
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_operate_success);
    }

    public static void onPlainKickOutSuccess(BaseQuickAdapter<?, ?> adapter, int position, ApiResult result) throws Exception {
        // Removes the row at the position captured when the menu was opened.
        adapter.removeAt(position);
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_operate_success);
    }

    public static void onManagedKickOutSuccess(BaseQuickAdapter<?, ?> adapter, int position, ApiResult result) throws Exception {
        adapter.removeAt(position);
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_operate_success);
    }

    public static void onMuteManagedSuccess(VisitRecordList.VisitRecord item) {
        item.setMuted(true);
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_operate_success);
    }

    public static void onUnmuteManagedSuccess(VisitRecordList.VisitRecord item, ApiResult result) throws Exception {
        item.setMuted(false);
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_operate_success);
    }

    public static void onUnsetManagerSuccess(VisitRecordList.VisitRecord item, BaseQuickAdapter<?, ?> adapter, int position, ApiResult result) throws Exception {
        // Level 2 falls into the default branches, so convert hides the badge and an owner's next
        // tap builds mask 13.
        item.setLevel(2);
        // Only this row is rebound, so the badge change appears without reloading the page.
        adapter.notifyItemChanged(position);
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_operate_success);
    }

    public static void onSetManagerSuccess(VisitRecordList.VisitRecord item, BaseQuickAdapter<?, ?> adapter, int position, ApiResult result) throws Exception {
        // Level 1 shows the manager badge, and an owner's next tap builds mask 14 with unset
        // manager.
        item.setLevel(1);
        adapter.notifyItemChanged(position);
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_operate_success);
    }

    /**
     * Each dialog is created on first use and then reused. muteDialog and transferDialog get a new
     * listener before each show, so the confirm action targets the current user.
     */
    public CommonWhiteDialog muteDialog;
    public CommonWhiteDialog transferDialog;
    public CommonWhiteDialog limitDialog;

    //转让族长等级受限制
    public final void showTransferLimitDialog(TUser user) {
        // The limit dialog's listener only dismisses the dialog and holds no per-user state, so it
        // is set just once. Only the message text changes on each call.
        if (null == limitDialog) {
            limitDialog = new CommonWhiteDialog(requireActivity());
            limitDialog.hideButtons();
            limitDialog.setConfirmText(getString(R.string.app_common_known));
            limitDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog commonDialog) {
                    commonDialog.dismiss();
                }

                @Override
                public void onCancel(CommonWhiteDialog commonDialog) {
                    commonDialog.dismiss();
                }
            });
        }
        // The target's nickname is formatted into the limit message.
        limitDialog.setContentText(StringFormatter.format(getString(R.string.app_family_transfer_limit), user.getNickName()));
        limitDialog.show();
    }

    // 成员操作菜单，menuTypes 按位决定显示哪些菜单项
    public final void showManagedMemberMenu(BaseQuickAdapter<?, ?> adapter, View locationRelator, int position, VisitRecordList.VisitRecord item, int menuTypes) {
        // menuTypes bits: 0 set manager, 1 unset manager, 2 kick out, 3 view info, 4 mute, 5
        // unmute. Every option gets a click handler, and each click also dismisses the popup. The
        // popup is placed from the tapped view at START | TOP, offset by 190dp and 40dp.
        final BasePopupWindow popupWindow = PopupHelper.from(this)
                .layout(R.layout.app_widget_family_member_user_list_opreate)
                .config(
                        new QuickPopupConfig()
                                .gravity(Gravity.START | Gravity.TOP)
                                .offsetX(DensityUtils.dpToPx(190)).offsetY(DensityUtils.dpToPx(40))
                                .withClick(R.id.fl_set_manager, (info) -> requestSetManager(item, adapter, position, info), true)
                                .withClick(R.id.fl_unset_manager, (info) -> requestUnsetManager(item, adapter, position, info), true)
                                .withClick(R.id.fl_kick_out, (info) -> kickOutManagedMember(item, adapter, position, info), true)
                                .withClick(R.id.fl_view_info, (info) -> viewManagedMemberInfo(item, info), true)
                                .withClick(R.id.fl_shut_up, (info) -> muteManagedMember(item, info), true)
                                .withClick(R.id.fl_un_shut_up, (info) -> unmuteManagedMember(item, info), true)
                ).showAt(locationRelator);
        // 二进制方式展示菜单
        popupWindow.findViewById(R.id.fl_set_manager).setVisibility((menuTypes & 1) != 0 ? View.VISIBLE : View.GONE);
        // Visibility is set after showAt, and every option is set explicitly, so each option shows
        // only when its bit is set. For example, 29 = 16 | 8 | 4 | 1 shows mute, view info, kick
        // out and set manager.
        popupWindow.findViewById(R.id.fl_unset_manager).setVisibility((menuTypes & (1 << 1)) != 0 ? View.VISIBLE : View.GONE);
        popupWindow.findViewById(R.id.fl_kick_out).setVisibility((menuTypes & (1 << 2)) != 0 ? View.VISIBLE : View.GONE);
        popupWindow.findViewById(R.id.fl_view_info).setVisibility((menuTypes & (1 << 3)) != 0 ? View.VISIBLE : View.GONE);
        popupWindow.findViewById(R.id.fl_shut_up).setVisibility((menuTypes & (1 << 4)) != 0 ? View.VISIBLE : View.GONE);
        popupWindow.findViewById(R.id.fl_un_shut_up).setVisibility((menuTypes & (1 << 5)) != 0 ? View.VISIBLE : View.GONE);
    }

    //成员
    public final void showMemberMenu(BaseQuickAdapter<?, ?> adapter, View locationRelator, int position, MutedUserList.MutedUser item, int menuTypes) {
        // Uses the same popup layout and bit layout as the managed menu, but registers only kick
        // out, view info, mute and unmute. Its one caller passes 12 plus a mute bit, so the two
        // manager options stay hidden.
        final BasePopupWindow popupWindow = PopupHelper.from(this)
                .layout(R.layout.app_widget_family_member_user_list_opreate)
                .config(
                        new QuickPopupConfig()
                                .gravity(Gravity.START | Gravity.TOP)
                                .offsetX(DensityUtils.dpToPx(190)).offsetY(DensityUtils.dpToPx(40))
                                .withClick(R.id.fl_kick_out, (info) -> kickOutPlainMember(item, adapter, position, info), true)
                                .withClick(R.id.fl_view_info, (info) -> viewMemberInfo(item, info), true)
                                .withClick(R.id.fl_shut_up, (info) -> muteMember(item, info), true)
                                .withClick(R.id.fl_un_shut_up, (info) -> unmuteMember(item, info), true)
                ).showAt(locationRelator);
        // 二进制方式展示菜单
        popupWindow.findViewById(R.id.fl_set_manager).setVisibility((menuTypes & 1) != 0 ? View.VISIBLE : View.GONE);
        popupWindow.findViewById(R.id.fl_unset_manager).setVisibility((menuTypes & (1 << 1)) != 0 ? View.VISIBLE : View.GONE);
        popupWindow.findViewById(R.id.fl_kick_out).setVisibility((menuTypes & (1 << 2)) != 0 ? View.VISIBLE : View.GONE);
        popupWindow.findViewById(R.id.fl_view_info).setVisibility((menuTypes & (1 << 3)) != 0 ? View.VISIBLE : View.GONE);
        popupWindow.findViewById(R.id.fl_shut_up).setVisibility((menuTypes & (1 << 4)) != 0 ? View.VISIBLE : View.GONE);
        popupWindow.findViewById(R.id.fl_un_shut_up).setVisibility((menuTypes & (1 << 5)) != 0 ? View.VISIBLE : View.GONE);
    }

    // 族长转移
    public final void showTransferDialog(TUser user) {
        // On success the transfer closes the host activity, since the viewer no longer owns the
        // family shown there.
        if (null == transferDialog) {
            transferDialog = new CommonWhiteDialog(requireActivity());
            transferDialog.setTitleText(getString(R.string.app_family_transfer));
        }
        // The nickname is formatted into the prompt on every call, because the dialog is reused
        // for different targets.
        transferDialog.setContentText(StringFormatter.format(getString(R.string.app_family_transfer_tip), user.getNickName()));
        // The listener is replaced on each call so confirm sends the userId of the user just
        // chosen.
        transferDialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog commonDialog) {
                // The dialog is closed before the request, so repeated taps on confirm can't send
                // the transfer twice from the same dialog.
                commonDialog.dismiss();
                MainRepository.getInstance()
                        .transferFamilyOwner(familyId, user.getUserId())
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(FamilyMemberListFragment.this)))
                        .subscribe(this::finishActivity, ServiceLocator.get(Logger.class)::error);
            }

            @Override
            public void onCancel(CommonWhiteDialog commonDialog) {
                commonDialog.dismiss();
            }

            private void finishActivity(ApiResult result) throws Exception {
                requireActivity().finish();
            }
        });
        transferDialog.show();
    }

    // 族员屏蔽
    public final void showMuteDialog(TUser user, Runnable runnable) {
        // Mutes last 60 * 60 * 1000 = 3,600,000 as the duration argument, while unmute sends 0.
        // The runnable updates the item only after a successful response.
        if (null == muteDialog) {
            muteDialog = new CommonWhiteDialog(requireActivity());
            muteDialog.setTitleText(getString(R.string.app_family_mute));
        }
        // This prompt uses getShowName, while the transfer dialogs use getNickName.
        muteDialog.setContentText(StringFormatter.format(getString(R.string.app_family_mute_tip), user.getShowName()));
        muteDialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog commonDialog) {
                // Any request error is only logged, so the item keeps its previous mute flag.
                commonDialog.dismiss();
                MainRepository.getInstance()
                        .muteFamilyMember(familyId, user.getUserId(), 60 * 60 * 1000L)
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(FamilyMemberListFragment.this)))
                        .subscribe(result -> runOnSuccess(runnable, result), ServiceLocator.get(Logger.class)::error);
            }

            @Override
            public void onCancel(CommonWhiteDialog commonDialog) {
                commonDialog.dismiss();
            }

            // Receives the API result only to match the subscriber's signature; it runs the item
            // update and nothing else.
            public static void runOnSuccess(Runnable runnable, ApiResult result) throws Exception {
                runnable.run();
            }
        });
        muteDialog.show();
    }

    /**
     * Stores the new order and reloads page 1, so the new results replace the list; only the flag
     * 0 endpoint actually receives sortType.
     */
    @Override
    public void changeSortType(int sortType) {
        page = 1;
        this.sortType = sortType;
        switch (flag) {
            case 0:
                loadManagedMembers(page);
                break;
            case 1:
                loadMembers(page);
                break;
        }
    }
}
