/*
 * Lists the members of a guild from a user list handed over in the launch extras, and lets the
 * viewer open a member's home page or remove a member. initBeforeView restores type, the list,
 * selfId and guildId, which onSaveInstanceState writes back under the same keys, and initWindow
 * then builds the adapter from that list. Tapping a row's ll_right area calls removeMember, which
 * asks ShopManager to delete the member from guildId and drops the row in onMemberRemoved once the
 * request succeeds. The list is never reloaded from the network here, so pull-to-refresh only ends
 * its animation.
 */
package com.evdarex.sliao.ui.mine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;

import app.inject.ServiceLocator;

import app.navigation.AppNavigator;

import app.user2.ShopManager;

import app.util.ImageLoader;

import schedulers.SchedulerProvider;

import adapter.BaseRadioAdapter;

import java.util.ArrayList;

import result.ApiResult;

import text.StringFormatter;

import dispose.AutoDisposeHelper;

public class FamilyMembersActivity extends BaseActivity {
    /**
     * Keys are prefixed with the class name; a caller must put type as an int, the list as a
     * Parcelable ArrayList of TUser, and both ids as longs.
     */
    public static final String TYPE_KEY = FamilyMembersActivity.class.getName() + ".type";
    public static final String USER_LIST_KEY = FamilyMembersActivity.class.getName() + ".tUserList";
    public static final String SELF_ID_KEY = FamilyMembersActivity.class.getName() + ".selfId";
    public static final String GUILD_ID_KEY = FamilyMembersActivity.class.getName() + ".guildId";

    public CustomActionBar actionBar;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseRadioAdapter<TUser, BaseViewHolder> adapter;

    public int type;
    public ArrayList<TUser> userList;
    public long selfId;
    public long guildId;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_family_members;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);

        // Saved state takes precedence over the launch extras; with neither, the empty bundle
        // yields type 0, both ids 0 and a null list.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        type = savedInstanceState.getInt(TYPE_KEY);
        userList = savedInstanceState.getParcelableArrayList(USER_LIST_KEY);
        selfId = savedInstanceState.getLong(SELF_ID_KEY);
        guildId = savedInstanceState.getLong(GUILD_ID_KEY);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_family_members);

        actionBar.setStyle(getString(R.string.app_family_members_title));
        initRecyclerView();
    }

    /**
     * position is the adapter index at click time. The member is read now, and its row, wherever it
     * then stands, is removed once the request succeeds.
     */
    public final void removeMember(int position) {
        TUser member = adapter.getData().get(position);
        ShopManager.getInstance()
                .deleteGuildMember(guildId, member.getUserId())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> onMemberRemoved(adapter.getData().indexOf(member), result),
                        ServiceLocator.get(Logger.class)::error);
    }

    /**
     * position is already resolved against the current data, and a negative value means there is
     * nothing to remove. After the removal, row 0 is rebound with the new member count as payload,
     * and the empty layout appears once the last row is gone.
     */
    private void onMemberRemoved(int position, ApiResult result) throws Exception {
        if (position < 0) {
            return;
        }
        adapter.getData().remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemChanged(0, adapter.getData().size());
        if (adapter.getData().isEmpty() && (adapter.getEmptyLayout() == null
                || adapter.getEmptyLayout().getChildCount() == 0)) {
            adapter.setEmptyView(R.layout.app_recyclerview_empty);
        }
    }

    private void onRefreshMembers(@NonNull RefreshLayout refreshLayout) {
        // Ends the refresh animation after 1000 ms without reloading anything, because the rows
        // come only from the launch data.
        this.refreshLayout.finishRefresh(1000);
    }

    public final void initRecyclerView() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Marks the footer as having no more data, since the whole list is already held in memory.
        refreshLayout.setNoMoreData(true);
        refreshLayout.setOnRefreshListener(this::onRefreshMembers);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRadioAdapter<TUser, BaseViewHolder>(R.layout.app_item_family_members) {
            @Override
            public void convert(BaseViewHolder helper, TUser item) {
                ImageLoader.getInstance().load(
                        FamilyMembersActivity.this,
                        item.getPortrait(),
                        helper.getView(R.id.iv_notice),
                        null);
                helper.setText(R.id.tv_family_member_name, item.getNickName());
                // Shows chatNo when it is set; if it is null or empty, the numeric user id is
                // shown instead, both through the app_mine_id format string.
                helper.setText(R.id.tv_family_member_id, StringFormatter.format(getString(R.string.app_mine_id),
                        TextUtils.isEmpty(item.getChatNo()) ? String.valueOf(item.getUserId()) : item.getChatNo()));
                // 踢出成员 自己不能踢自己
                helper.setGone(R.id.ll_right, item.getUserId() == selfId);
                // type 1 hides the remove control on every row, overriding the per-row self check
                // just above.
                if (type == 1) {
                    helper.setGone(R.id.ll_right, true);
                }
            }
        };
        adapter.setNewData(userList);
        // Only these two child views report clicks to onItemChildClick.
        adapter.addChildClickViewIds(R.id.ll_right);
        adapter.addChildClickViewIds(R.id.iv_notice);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        recyclerView.setAdapter(adapter);
    }

    /**
     * position is the adapter index at click time; ll_right starts a removal and iv_notice opens
     * that member's home page.
     */
    private void onItemChildClick(BaseQuickAdapter baseAdapter, View view, int position) {
        if (view.getId() == R.id.ll_right) {
            removeMember(position);
        } else if (view.getId() == R.id.iv_notice) {
            AppNavigator.getInstance().openUserHome(this, adapter.getItem(position).getUserId());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same four keys that initBeforeView reads, so a recreated activity gets its
        // type, list and ids back.
        outState.putInt(TYPE_KEY, type);
        outState.putParcelableArrayList(USER_LIST_KEY, userList);
        outState.putLong(SELF_ID_KEY, selfId);
        outState.putLong(GUILD_ID_KEY, guildId);
    }
}
