/*
 * onViewCreated reads the tab type, builds one shared empty view and sets up the adapter for that
 * tab, and setting up the adapter starts the first load. Every load asks MainRepository, delivers
 * on the main thread and is disposed through AutoDispose bound to the fragment's lifecycle. Errors
 * go to the Logger taken from ServiceLocator. A loaded batch either replaces or extends the
 * adapter's list, and the presenter is then told whether the batch came back short. The list
 * loads' finish steps then call onPlaybackStopped. Tabs 0 and 2 page by number in page, while tab
 * 1 pages by the lastId cursor.
 */
package app.mine.click;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.InfoBean;
import com.evdarex.datacenter.repository.beans.MoLiaoInvitationIncomeDetailBean;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.ProductList;
import app.model2.UserTimeList;
import app.navigation.AppNavigator;
import app.user2.MainRepository;
import app.callback.ActionCallback;
import app.callback.PlayerEventListener;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import com.blankj.utilcode.util.TimeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import base.BaseFragment;

import text.StringFormatter;

import java.util.List;

/**
 * Shows one of three lists picked by the "flag" argument: 0 income details, 1 invited users with a
 * summary header, 2 reward rank. onCancelled reloads from the start and onConfirmed fetches the next
 * batch. Every request asks for 20 rows.
 */
public class ShareInvitationFragment extends BaseFragment implements ActionCallback {
    // 0: income detail list, 1: invited users with summary header, 2: reward rank
    public int tabType;
    /**
     * Gets onPlayStateChanged after each list batch, onPlaybackStopped when a list load ends and
     * onPlayStarted from the empty-view link. It is used with no null check, so setPresenter must
     * run before the first load completes.
     */
    public PlayerEventListener presenter;
    /**
     * Tab 1 cursor. null asks for the first batch; after a non-empty batch it holds getSince of
     * that batch's last entry.
     */
    public Long lastId = null;
    /**
     * 1-based page number for tabs 0 and 2. onConfirmed increments it before sending, and a failed
     * request for that page steps it back by one.
     */
    public int page = 1;
    public RecyclerView recyclerView;
    /**
     * Created only for tab 1, where it carries the today and total counts.
     */
    public View headerView;
    /**
     * Inflated once and handed as the empty view to the tab 0 or tab 1 adapter.
     */
    public View emptyView;
    public TextView todayShareNumView;
    public TextView totalShareNumView;
    /**
     * Only the adapter for the current tab is created; the other two stay null for the fragment's
     * life.
     */
    public BaseQuickAdapter<MoLiaoInvitationIncomeDetailBean.ItemBean, BaseViewHolder> userAdapter;
    public BaseQuickAdapter<UserTimeList.UserTimeEntry, BaseViewHolder> invitationAdapter;
    public BaseQuickAdapter<ProductList.ProductItem, BaseViewHolder> rankAdapter;

    /**
     * Fills the tab 1 header: each line is a label followed by the count plus unit, with
     * foregroundColor chained after the count segment. Both TextViews exist only after
     * setupInviteAdapter has run.
     */
    private void onInfoLoaded(InfoBean infoBean) throws Exception {
        SpannableTextBuilder.from(this.todayShareNumView).append(getString(R.string.app_activity_user_share_num_today)).append(infoBean.getTodayUsers() + getString(R.string.app_activity_user_share_unit)).foregroundColor(Color.parseColor("#EE1F52")).apply();
        SpannableTextBuilder.from(this.totalShareNumView).append(getString(R.string.app_activity_user_share_num_total)).append(infoBean.getTotalUsers() + getString(R.string.app_activity_user_share_unit)).foregroundColor(Color.parseColor("#EE1F52")).apply();
    }

    /**
     * Runs through doFinally, so it follows both success and error. emptyView is set only while
     * the adapter has no empty layout or an empty one, so later loads do not set it again.
     */
    private void onUserListFinished() throws Exception {
        this.presenter.onPlaybackStopped();
        if (this.userAdapter.getEmptyLayout() == null || this.userAdapter.getEmptyLayout().getChildCount() == 0) {
            this.userAdapter.setEmptyView(this.emptyView);
        }
    }

    private void onUserListLoaded(int requestedPage, MoLiaoInvitationIncomeDetailBean moLiaoInvitationIncomeDetailBean) throws Exception {
        List<MoLiaoInvitationIncomeDetailBean.ItemBean> items = moLiaoInvitationIncomeDetailBean.getItems();
        // requestedPage is the page this request was sent for, captured at send time. Page 1
        // therefore replaces the list and later pages are added, even if page has moved since.
        if (requestedPage == 1) {
            this.userAdapter.setList(items);
        } else {
            this.userAdapter.addData(items);
        }
        // True when the batch holds fewer than 20 rows: 7 rows gives true and 20 gives false. The
        // tab type is sent along with it.
        this.presenter.onPlayStateChanged(items.size() < 20, this.tabType);
    }

    /**
     * Ends a rank load for the presenter only; the rank adapter is never given emptyView.
     */
    private void onRankListFinished() throws Exception {
        this.presenter.onPlaybackStopped();
    }

    /**
     * Same guard as onUserListFinished: emptyView is attached only when the adapter's empty layout
     * is absent or has no child.
     */
    private void onInviteListFinished() throws Exception {
        this.presenter.onPlaybackStopped();
        if (this.invitationAdapter.getEmptyLayout() == null || this.invitationAdapter.getEmptyLayout().getChildCount() == 0) {
            this.invitationAdapter.setEmptyView(this.emptyView);
        }
    }

    /**
     * Same rule as the income list: page 1 replaces the rows and any later page appends them.
     */
    private void onRankListLoaded(int requestedPage, ProductList productList) throws Exception {
        List<ProductList.ProductItem> products = productList.getProducts();
        if (requestedPage == 1) {
            this.rankAdapter.setList(products);
        } else {
            this.rankAdapter.addData(products);
        }
        this.presenter.onPlayStateChanged(products.size() < 20, this.tabType);
    }

    /**
     * A null cursor marks the first batch and replaces the list; any other cursor appends.
     */
    private void onInviteListLoaded(Long cursor, UserTimeList userTimeList) throws Exception {
        List<UserTimeList.UserTimeEntry> entries = userTimeList.getEntries();
        if (cursor == null) {
            this.invitationAdapter.setList(entries);
        } else {
            this.invitationAdapter.addData(entries);
        }
        int size = entries.size();
        this.presenter.onPlayStateChanged(size < 20, this.tabType);
        // The cursor moves only on a non-empty batch. After an empty reply, the next onConfirmed
        // asks from the same cursor again.
        if (size > 0) {
            this.lastId = entries.get(size - 1).getSince();
        }
    }

    /**
     * Opens the user home of the tapped row's user, looked up by position in userAdapter.
     */
    private void onUserItemClick(BaseQuickAdapter adapter, View view, int position) {
        AppNavigator.getInstance().openUserHome(requireActivity(), this.userAdapter.getItem(position).getUser().getUserId());
    }

    private void onInviteItemClick(BaseQuickAdapter adapter, View view, int position) {
        AppNavigator.getInstance().openUserHome(requireActivity(), this.invitationAdapter.getItem(position).getUser().getUserId());
    }

    /**
     * The flag argument set here is what onViewCreated reads with requireArguments, which throws
     * if the fragment was built without arguments.
     */
    public static ShareInvitationFragment newInstance(int tabType) {
        ShareInvitationFragment shareInvitationFragment = new ShareInvitationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", tabType);
        shareInvitationFragment.setArguments(bundle);
        return shareInvitationFragment;
    }

    /**
     * Requests one page of 20. On error, page steps back only if the request was past page 1 and
     * page still equals the page sent. For example, onConfirmed sends 3 and it fails: page goes
     * from 3 to 2, so the next onConfirmed asks for 3 again. If onCancelled has reset page to 1 in
     * the meantime, page stays at 1.
     */
    public final void loadRankList(final int requestedPage) {
        MainRepository.getInstance().loadIncomeRank(requestedPage, 20).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(e -> {
                    if (requestedPage > 1 && this.page == requestedPage) {
                        this.page = requestedPage - 1;
                    }
                })
                .doFinally(() -> onRankListFinished())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(productList -> onRankListLoaded(requestedPage, productList), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * No rollback is needed: lastId moves only in onInviteListLoaded, so a failed request leaves
     * the cursor where it was and the next onConfirmed asks from it again.
     */
    public final void loadInviteList(final Long cursor) {
        MainRepository.getInstance().loadInvitedUsers(cursor, 20).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> onInviteListFinished())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(userTimeList -> onInviteListLoaded(cursor, userTimeList), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Has no finish step, so it never calls presenter.onPlaybackStopped. The list load that runs alongside it
     * does that.
     */
    public final void loadSummary() {
        // On error only the Logger is called, and the header keeps whatever text it had.
        MainRepository.getInstance().fetchInvitationInfo().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(infoBean -> onInfoLoaded(infoBean), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Same paging and error rollback as loadRankList, for the income detail list. Its finish step
     * also attaches the empty view.
     */
    public final void loadUserList(final int requestedPage) {
        MainRepository.getInstance().loadInvitationDetails(requestedPage, 20).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(e -> {
                    if (requestedPage > 1 && this.page == requestedPage) {
                        this.page = requestedPage - 1;
                    }
                })
                .doFinally(() -> onUserListFinished())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> onUserListLoaded(requestedPage, bean), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The link in the empty view only calls presenter.onPlayStarted. Nothing is loaded here directly.
     */
    void onRetry(View view) {
        this.presenter.onPlayStarted();
    }

    /**
     * Needs recyclerView, which onViewCreated finds first. It resets page to 1 and starts the
     * first load at once.
     */
    private void setupUserAdapter() {
        this.userAdapter = new BaseQuickAdapter<MoLiaoInvitationIncomeDetailBean.ItemBean, BaseViewHolder>(R.layout.app_item_user_share) {
            @Override
            public void convert(BaseViewHolder baseViewHolder, MoLiaoInvitationIncomeDetailBean.ItemBean itemBean) {
                ImageLoader.getInstance().display(ShareInvitationFragment.this.requireContext(), itemBean.getUser().getPortrait(), (ImageView) baseViewHolder.getView(R.id.iv_user_avatar), null);
                baseViewHolder.setText(R.id.tv_user_name, itemBean.getUser().getShowName());
                // The amount is passed as a Double into the reward text pattern through
                // StringFormatter.
                baseViewHolder.setText(R.id.tv_context, StringFormatter.format(ShareInvitationFragment.this.getString(R.string.app_dialog_user_task_obtain_reward_rmb), Double.valueOf(itemBean.getAmount())));
            }
        };
        this.userAdapter.setOnItemClickListener((adapter, view, position) -> onUserItemClick(adapter, view, position));
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false means the layout is not
        // reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        this.recyclerView.setAdapter(this.userAdapter);
        this.page = 1;
        loadUserList(this.page);
    }

    /**
     * No item click listener is set, so tapping a rank row does nothing here.
     */
    private void setupRankAdapter() {
        this.rankAdapter = new BaseQuickAdapter<ProductList.ProductItem, BaseViewHolder>(R.layout.app_item_user_share) {
            @Override
            public void convert(BaseViewHolder baseViewHolder, ProductList.ProductItem productItem) {
                ImageLoader.getInstance().display(ShareInvitationFragment.this.requireContext(), productItem.getIcon(), (ImageView) baseViewHolder.getView(R.id.iv_user_avatar), null);
                baseViewHolder.setText(R.id.tv_user_name, productItem.getName());
                TextView textView = (TextView) baseViewHolder.getView(R.id.tv_user_rank);
                // Every bind clears the text and background first, because a recycled holder can
                // still show a badge or number from an earlier row.
                textView.setVisibility(View.VISIBLE);
                textView.setText("");
                textView.setBackground(null);
                // The top three ranks get a badge image, the rest show their number
                int position = productItem.getPosition();
                if (position == 1) {
                    textView.setBackgroundResource(R.mipmap.app_mine_user_share_rank_1);
                } else if (position == 2) {
                    textView.setBackgroundResource(R.mipmap.app_mine_user_share_rank_2);
                } else if (position != 3) {
                    textView.setText(String.valueOf(productItem.getPosition()));
                } else {
                    textView.setBackgroundResource(R.mipmap.app_mine_user_share_rank_3);
                }
                baseViewHolder.setText(R.id.tv_context, StringFormatter.format(ShareInvitationFragment.this.getString(R.string.app_activity_user_share_reward), Double.valueOf(productItem.getPrice())));
            }
        };
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        this.recyclerView.setAdapter(this.rankAdapter);
        this.page = 1;
        loadRankList(this.page);
    }

    /**
     * The header is added before the adapter is attached. setHeaderWithEmptyEnable(true) keeps the
     * header visible next to the empty view, so the counts still show when no one has been
     * invited.
     */
    private void setupInviteAdapter() {
        this.invitationAdapter = new BaseQuickAdapter<UserTimeList.UserTimeEntry, BaseViewHolder>(R.layout.app_item_user_share) {
            @Override
            public void convert(BaseViewHolder baseViewHolder, UserTimeList.UserTimeEntry userTimeEntry) {
                ImageLoader.getInstance().display(ShareInvitationFragment.this.requireContext(), userTimeEntry.getUser().getPortrait(), (ImageView) baseViewHolder.getView(R.id.iv_user_avatar), null);
                baseViewHolder.setText(R.id.tv_user_name, userTimeEntry.getUser().getShowName());
                // getLastSeen is passed as epoch milliseconds and shown as year.month.day with a
                // 24-hour time.
                baseViewHolder.setText(R.id.tv_context, TimeUtils.millis2String(userTimeEntry.getLastSeen(), "yyyy.MM.dd HH:mm:ss"));
            }
        };
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        this.headerView = View.inflate(requireContext(), R.layout.app_item_user_share_header, null);
        // The header is a fixed 60dp high, converted to pixels.
        this.headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(60.0f)));
        this.todayShareNumView = (TextView) this.headerView.findViewById(R.id.tv_today_invitation_num);
        this.totalShareNumView = (TextView) this.headerView.findViewById(R.id.tv_total_num);
        this.invitationAdapter.addHeaderView(this.headerView);
        this.invitationAdapter.setHeaderWithEmptyEnable(true);
        this.invitationAdapter.setOnItemClickListener((adapter, view, position) -> onInviteItemClick(adapter, view, position));
        this.recyclerView.setAdapter(this.invitationAdapter);
        // loadSummary is not called here; onViewCreated starts it right after this method.
        this.lastId = null;
        loadInviteList(this.lastId);
    }

    public void setPresenter(PlayerEventListener presenter) {
        this.presenter = presenter;
    }

    /**
     * Tab 0 sets page to 1 and reloads, replacing the list. Tab 1 clears the cursor and also
     * refreshes the summary. Tab 2 resets its page the same way as tab 0. Any other tab value does
     * nothing.
     */
    @Override
    public void onCancelled() {
        if (this.tabType != 0) {
            if (this.tabType != 1) {
                if (this.tabType == 2) {
                    this.page = 1;
                    loadRankList(this.page);
                    return;
                }
                return;
            }
            this.lastId = null;
            loadInviteList(this.lastId);
            loadSummary();
            return;
        }
        this.page = 1;
        loadUserList(this.page);
    }

    /**
     * The page is incremented before the request: page 2 sends page 3. Tab 1 instead resends from
     * lastId and refreshes the summary each time.
     */
    @Override
    public void onConfirmed() {
        if (this.tabType != 0) {
            if (this.tabType != 1) {
                if (this.tabType == 2) {
                    loadRankList(++this.page);
                    return;
                }
                return;
            }
            loadInviteList(this.lastId);
            loadSummary();
            return;
        }
        loadUserList(++this.page);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_user_share;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public boolean isChildInterceptable(ViewGroup viewGroup) {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The root fills the parent's width and wraps its content in height.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.tabType = requireArguments().getInt("flag");
        this.recyclerView = view.findViewById(R.id.rv_user_list);
        // The empty view is a fixed 130dp high. Its second text segment has the clickable span
        // chained on, and its listener calls onRetry.
        this.emptyView = View.inflate(requireContext(), R.layout.app_item_user_share_empty, null);
        this.emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(130.0f)));
        SpannableTextBuilder.from((TextView) this.emptyView.findViewById(R.id.tv_context)).append(getString(R.string.app_activity_user_share_info_0)).append(getString(R.string.app_activity_user_share_info_1)).clickable(Color.parseColor("#EE1F52"), false, new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                ShareInvitationFragment.this.onRetry(clickedView);
            }
        }).append(getString(R.string.app_activity_user_share_info_2)).apply();
        // Tab 1 also loads the summary at start. A flag other than 0, 1 or 2 sets up no adapter,
        // and onCancelled and onConfirmed then do nothing for it.
        if (this.tabType == 0) {
            setupUserAdapter();
        } else if (this.tabType == 1) {
            setupInviteAdapter();
            loadSummary();
        } else if (this.tabType != 2) {
        } else {
            setupRankAdapter();
        }
    }
}
