/*
 * Shows a paged, pull-to-refresh list of users so the caller can pick some, and marks those
 * already in a given selection. newInstance packs a flag and the starting selection into
 * arguments; onViewCreated unpacks them, wires up the refresh layout and adapter, and loads page
 * 1. loadUsers asks MainRepository for 20 users per page, and onUsersLoaded fills or extends the
 * adapter. Taps are reported out to a UserListener, and removals come back in through
 * onUserDeleted, which updates the selection and rebinds the row.
 */
package app.square.click;

import android.os.Bundle;
import android.view.View;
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
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.ImageLoader;
import app.api.Logger;
import app.inject.ServiceLocator;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import schedulers.SchedulerProvider;
import dispose.AutoDisposeHelper;
import user.events.UserDeleteListener;
import user.events.UserListener;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class UserSelectFragment extends BaseFragment implements UserDeleteListener {

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public int flag;
    public BaseQuickAdapter<TUser, BaseViewHolder> adapter;
    /**
     * Only onUserDeleted changes this list here; a tap reports the user to selectionListener
     * instead of adding it.
     */
    public List<TUser> selectedUsers;
    /**
     * The last page that loaded, starting at 1; onUsersLoaded sets it and onRefresh resets it.
     */
    public int page = 1;
    /**
     * Must be set before any item is tapped, since onItemClick calls it without a null check.
     */
    public UserListener selectionListener;

    public static UserSelectFragment newInstance(int flag, ArrayList<TUser> selectedUsers) {
        UserSelectFragment fragment = new UserSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", flag);
        bundle.putParcelableArrayList("selection_users", selectedUsers);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_square_user_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here, so the fragment must be built through newInstance or with the
        // same keys; requireArguments throws if none were set.
        flag = requireArguments().getInt("flag");
        selectedUsers = requireArguments().getParcelableArrayList("selection_users");
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl_refresh);
        recyclerView = (RecyclerView) findView(R.id.rv_user);
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        (adapter = new BaseQuickAdapter<TUser, BaseViewHolder>(R.layout.app_item_square_user_list) {
            @Override
            public void convert(BaseViewHolder helper, TUser item) {
                ImageLoader.getInstance().load(requireContext(), item.getPortrait(), (ImageView) helper.getView(R.id.iv_user_avatar), null);
                helper.setText(R.id.tv_user_name, item.getNickName());
                helper.setGone(R.id.iv_is_vip, !item.isVip());
                // Membership is tested with TUser equality; notifyItemChanged after a tap or a
                // removal rebinds the row so this icon is recomputed.
                helper.setImageResource(R.id.iv_select_icon, selectedUsers.contains(item) ? R.mipmap.app_user_selection_icon_ok : R.mipmap.app_user_selection_icon_no);
            }
        }).setOnItemClickListener(this::onItemClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        loadUsers(page);
    }

    public final void loadUsers(int page) {
        // Flag 0 passes 1 as the first argument and any other flag passes 0. Results arrive on the
        // UI thread, doFinally stops both indicators on success or error, and the subscription is
        // disposed at ON_DESTROY.
        MainRepository.getInstance().loadUserList(flag == 0 ? 1 : 0, page, 20)
                .observeOn(SchedulerProvider.ui())
                .doFinally(this::finishRefreshing)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> onUsersLoaded(page, users), ServiceLocator.get(Logger.class)::error);
    }

    private void finishRefreshing() throws Exception {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    private void onUsersLoaded(int page, List<TUser> users) throws Exception {
        SelfInfo.SelfInfoData selfInfo = SelfRepository.getInstance().getSelfInfo();
        // Without self info the response is dropped, leaving page and the adapter unchanged while
        // doFinally still stops the indicators.
        if (selfInfo == null) return;
        // Everyone except the current user is listed
        List<TUser> data = new ArrayList<>(users.size());
        // The size test below counts the unfiltered response, so 20 results that include the
        // current user still allow another page.
        for (TUser item : users) {
            if (item.getUserId() != selfInfo.getUserId()) {
                data.add(item);
            }
        }
        // Set only on success, so if page 2 is loaded and a request for page 3 fails, page stays 2
        // and the next load-more asks for 3 again.
        this.page = page;
        if (page == 1) {
            // Page 1 replaces every row, which is how a refresh clears stale entries; later pages
            // append.
            adapter.setList(data);
        } else {
            adapter.addData(data);
        }
        // A page shorter than 20 users is the last one
        refreshLayout.setNoMoreData(users.size() < 20);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Restarting from 1 makes onUsersLoaded replace the list rather than append to it.
        page = 1;
        loadUsers(page);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the page after the last one loaded; page advances only once it has loaded.
        loadUsers(page + 1);
    }

    private void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
        TUser user = adapter.getItem(position);
        // Users already selected go to onUserUpdated and all others to onUserCreated; the listener
        // decides what each means.
        if (selectedUsers.contains(user)) {
            selectionListener.onUserUpdated(user);
        } else {
            selectionListener.onUserCreated(user);
        }
        adapter.notifyItemChanged(position);
    }

    public void setSelectionListener(UserListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onUserDeleted(TUser user) {
        selectedUsers.remove(user);
        // Finds the row by TUser equality in the loaded data and rebinds it so its icon shows
        // unselected.
        adapter.notifyItemChanged(adapter.getData().indexOf(user));
    }

}
