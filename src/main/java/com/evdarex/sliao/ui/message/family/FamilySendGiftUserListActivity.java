/*
 * Lets the user pick gift recipients from a paged list of family members and returns the picks to
 * the caller. selectedUsers is the shared state. The horizontal strip adapter is given it as its
 * data, and each row in the vertical member list shows a selected or unselected icon based on
 * membership in it. Clicking a row toggles that user, and clicking a strip item removes them; both
 * handlers update the list, notify both adapters and refresh the confirm text. The family id and
 * selection come from saved state or launch extras and are saved again in onSaveInstanceState.
 * Confirming returns the selection under "user_list_data".
 */
package com.evdarex.sliao.ui.message.family;

import com.chad.library.adapter.base.BaseQuickAdapter;
import adapter.BaseRadioAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import app.api.Logger;

import app.model2.VisitRecordList;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.user2.MainRepository;
import app.user2.SelfRepository;

import schedulers.SchedulerProvider;

import text.StringFormatter;

import app.util.ImageLoader;

public class FamilySendGiftUserListActivity extends BaseActivity {
    /**
     * This key and the next serve both the launch extras from buildArguments and the saved-state
     * bundle.
     */
    public static final String EXTRA_FAMILY_ID = FamilySendGiftUserListActivity.class.getName() + ".family_id";
    public static final String EXTRA_SELECTION_USERS = FamilySendGiftUserListActivity.class.getName() + ".selection_users";
    public CustomActionBar actionBar;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView userRecyclerView;
    public BaseRadioAdapter<TUser, BaseViewHolder> userAdapter;
    public RecyclerView selectionRecyclerView;
    public BaseRadioAdapter<TUser, BaseViewHolder> selectionAdapter;
    public Button confirmButton;

    public long familyId;
    /**
     * Pages are 1-based. Refresh resets the page to 1, and load more requests the next page,
     * which becomes current once it has loaded.
     */
    public int page = 1;
    /**
     * Row icons test membership with contains, so they depend on TUser equality. The click
     * handlers match entries by getUserId instead.
     */
    public ArrayList<TUser> selectedUsers;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_family_send_gift_user_list;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state wins over launch extras. With neither bundle, familyId stays 0 and
        // selectedUsers stays null.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            familyId = bundle.getLong(EXTRA_FAMILY_ID);
            selectedUsers = bundle.getParcelableArrayList(EXTRA_SELECTION_USERS);
        }
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        refreshLayout = findViewById(R.id.srl_refresh);
        userRecyclerView = findViewById(R.id.rv_user);
        selectionRecyclerView = findViewById(R.id.rv_selection_user);
        confirmButton = findViewById(R.id.btn_confirm);

        actionBar.setLeftStyle(getString(R.string.app_family_send_gift_list));
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        userAdapter = new BaseRadioAdapter<TUser, BaseViewHolder>(R.layout.app_item_square_user_list) {
            @Override
            public void convert(BaseViewHolder helper, TUser item) {
                ImageLoader.getInstance().load(
                        FamilySendGiftUserListActivity.this,
                        item.getPortrait(),
                        (ImageView) helper.getView(R.id.iv_user_avatar),
                        null);
                helper.setText(R.id.tv_user_name, item.getNickName());
                helper.setGone(R.id.iv_is_vip, !item.isVip());
                // The icon is re-evaluated whenever the row is rebound, which is why the click
                // handlers call notifyItemChanged on the row.
                helper.setImageResource(R.id.iv_select_icon, selectedUsers.contains(item) ? R.mipmap.app_user_selection_icon_ok : R.mipmap.app_user_selection_icon_no);
            }
        };
        userAdapter.setOnItemClickListener((adapter, view, position) -> onUserItemClick(adapter, view, position));
        userRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        userRecyclerView.setAdapter(userAdapter);
        // The strip is built on selectedUsers, so the notifyItemInserted and notifyItemRemoved
        // calls in the click handlers describe changes made to that list.
        selectionAdapter = new BaseRadioAdapter<TUser, BaseViewHolder>(R.layout.app_item_square_user_list_selection_user, selectedUsers) {
            @Override
            public void convert(BaseViewHolder helper, TUser item) {
                ImageLoader.getInstance().load(
                        FamilySendGiftUserListActivity.this,
                        item.getPortrait(),
                        (ImageView) helper.getView(R.id.iv_user_avatar),
                        null);
            }
        };
        selectionAdapter.setOnItemClickListener((adapter, view, position) -> onSelectedItemClick(adapter, view, position));
        selectionRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectionRecyclerView.setAdapter(selectionAdapter);
        confirmButton.setOnClickListener(this::confirmSelection);
        // The first load asks for page 1, the initial value of page.
        loadUsers(page);
    }

    public final void loadUsers(int targetPage) {
        // Requests 20 members per page. This size must match the 20 in onUsersLoaded, or the
        // end-of-list test goes wrong. targetPage is passed through so page only changes when a
        // load succeeds.
        MainRepository.getInstance().fetchFamilyMembers(familyId, targetPage, 20, 0)
                .observeOn(SchedulerProvider.ui())
                .doFinally(this::finishLoading)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> onUsersLoaded(targetPage, result), ServiceLocator.get(Logger.class)::error);
    }

    private void finishLoading() throws Exception {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    private void onUsersLoaded(int targetPage, VisitRecordList visitRecordList) throws Exception {
        SelfInfo.SelfInfoData selfInfo = SelfRepository.getInstance().getSelfInfo();
        // With no self info, the page is dropped: neither the list nor page changes.
        if (selfInfo == null) {
            return;
        }
        // The current user cannot pick themselves as a recipient
        List<TUser> data = new ArrayList<>(visitRecordList.getVisits().size());
        for (VisitRecordList.VisitRecord item : visitRecordList.getVisits()) {
            if (item.getUser().getUserId() != selfInfo.getUserId()) {
                data.add(item.getUser());
            }
        }
        // A failed load never reaches this line, so after a failed load-more page stays put and
        // the next attempt requests the same page again.
        page = targetPage;
        // Page 1 replaces the list, as on refresh; any later page is appended.
        if (targetPage == 1) {
            userAdapter.setNewData(data);
        } else {
            userAdapter.addData(data);
        }
        // A page shorter than the requested size means there is nothing more to load
        refreshLayout.setNoMoreData(visitRecordList.getVisits().size() < 20);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // page is reset here, and onUsersLoaded sets it again to the loaded page.
        page = 1;
        loadUsers(page);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // If page 2 is current, this requests page 3; page becomes 3 only after it has loaded.
        loadUsers(page + 1);
    }

    private void onUserItemClick(BaseQuickAdapter adapter, View view, int position) {
        TUser tUser = userAdapter.getItem(position);
        // -1 means the tapped user is not yet selected. Matching is by user id.
        int selectionIndex = -1;
        for (int i = 0, size = selectedUsers.size(); i < size; i++) {
            TUser item = selectedUsers.get(i);
            if (item.getUserId() == tUser.getUserId()) {
                selectionIndex = i;
                break;
            }
        }
        if (selectionIndex == -1) {
            selectedUsers.add(tUser);
            // New picks are appended, so the inserted position is the last index.
            selectionAdapter.notifyItemInserted(selectedUsers.size() - 1);
        } else {
            selectedUsers.remove(selectionIndex);
            selectionAdapter.notifyItemRemoved(selectionIndex);
        }
        // Rebinds the tapped row so its icon reflects the new state.
        userAdapter.notifyItemChanged(position);
        updateConfirmText();
    }

    private void onSelectedItemClick(BaseQuickAdapter adapter, View view, int position) {
        TUser tUser = selectionAdapter.getItem(position);
        // The strip item is found again by user id and removed, with the removal reported at its
        // index.
        for (int i = 0, size = selectedUsers.size(); i < size; i++) {
            TUser item = selectedUsers.get(i);
            if (item.getUserId() == tUser.getUserId()) {
                selectedUsers.remove(i);
                selectionAdapter.notifyItemRemoved(i);
                break;
            }
        }
        // Only rows already loaded are searched. If the removed user is not among them, no row is
        // redrawn.
        for (int i = 0, size = userAdapter.getData().size(); i < size; i++) {
            if (userAdapter.getData().get(i).getUserId() == tUser.getUserId()) {
                userAdapter.notifyItemChanged(i);
                break;
            }
        }
        updateConfirmText();
    }

    public final void updateConfirmText() {
        // The current selection count fills the confirm string resource, so it must be called
        // after every change to selectedUsers.
        confirmButton.setText(StringFormatter.format(getString(R.string.app_family_send_gift_confirm), selectedUsers.size()));
    }

    public void confirmSelection(View view) {
        // When selectedUsers is null, no result is set before finishing, so the caller gets
        // Android's default canceled result.
        if (selectedUsers != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The caller reads the picks under "user_list_data", not under EXTRA_SELECTION_USERS.
            bundle.putParcelableArrayList("user_list_data", selectedUsers);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_FAMILY_ID, familyId);
        // Saving the selection keeps the picks across recreation, while the member list is loaded
        // again from page 1.
        outState.putParcelableArrayList(EXTRA_SELECTION_USERS, selectedUsers);
    }

    /**
     * Produces the extras that initBeforeView reads at launch, including any users already picked.
     */
    public static Bundle buildArguments(long familyId, ArrayList<TUser> selectionUsers) {
        Bundle b = new Bundle();
        b.putLong(EXTRA_FAMILY_ID, familyId);
        b.putParcelableArrayList(EXTRA_SELECTION_USERS, selectionUsers);
        return b;
    }
}
