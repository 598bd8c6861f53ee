/*
 * Shows a paged, pull-to-refresh list of intimacy entries in a RecyclerView. The type argument
 * picks the source: 1 asks MainRepository.fetchGuardSelf for the signed-in user, any other value
 * asks loadGuardOthersPage. Both paths share the page field, request 20 rows, run their callbacks
 * on the main thread and stop with the fragment's ON_DESTROY. A success callback replaces or
 * appends adapter data by page, and the doFinally callback ends the refresh and load-more
 * indicators and may swap in a plain empty text.
 */
package app.mine.click;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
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
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import adapter.BaseRadioAdapter;

import base.BaseFragment;

import java.util.List;

import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.navigation.AppNavigator;

import app.model2.IntimacyList;

import schedulers.SchedulerProvider;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import app.api.Logger;

import app.util.ImageLoader;

import res.DrawableResHelper;

import text.StringFormatter;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class GuardianFragment extends BaseFragment {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public TextView emptyText;
    /**
     * Read once in onCreate. 1 selects the self request; 0 selects the app_activity_guardian_no
     * text, and any other value selects app_activity_guardian_no_self.
     */
    public int type;
    public BaseRadioAdapter<IntimacyList.IntimacyItem, BaseViewHolder> adapter;
    public View emptyView;

    /**
     * One-based page number shared by both request paths. onRefresh sets it to 1 and onLoadMore
     * raises it before requesting, so after two load-mores it is 3.
     */
    public int page = 1;

    /**
     * The type goes into the arguments Bundle rather than a field, so onCreate can read it back
     * through requireArguments when the fragment is recreated.
     */
    public static GuardianFragment newInstance(int type) {
        GuardianFragment fragment = new GuardianFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_guardian;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = requireArguments().getInt("type");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.rv_guard);
        emptyText = (TextView) findViewById(R.id.tv_context);
        // Must run before the first request, since the request callbacks use adapter and
        // refreshLayout, which setupViews creates and configures.
        setupViews();
        if (type == 1) {
            requestGuardInfo(page);
        } else {
            requestGuardList(page);
        }
    }

    public final void setupViews() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request and is not lowered again if the request
                // fails.
                page += 1;
                if (type == 1) {
                    requestGuardInfo(page);
                } else {
                    requestGuardList(page);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the success callback use setList, replacing old rows
                // instead of appending.
                page = 1;
                if (type == 1) {
                    requestGuardInfo(page);
                } else {
                    requestGuardList(page);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        (adapter = new BaseRadioAdapter<IntimacyList.IntimacyItem, BaseViewHolder>(R.layout.app_item_user_guard) {

            @Override
            public void convert(@NonNull BaseViewHolder helper, IntimacyList.IntimacyItem item) {
                // Row styling depends on adapter position, not on the rank value shown.
                int position = helper.getBindingAdapterPosition();
                TextView rich_tv = helper.getView(R.id.tv_rank_num);
                TextView tv_age = helper.getView(R.id.tv_age);
                rich_tv.setText(String.valueOf(item.getRank()));
                // Positions 0, 1 and 2 get white text on the app_mine_love image; position 3 and
                // later get grey text with no background.
                if (position < 3) {
                    rich_tv.setTextColor(Color.WHITE);
                    rich_tv.setBackgroundResource(R.mipmap.app_mine_love);
                } else {
                    // Rows are recycled, so this branch has to clear the top-three styling a
                    // reused view may still carry.
                    rich_tv.setTextColor(Color.parseColor("#ff838a9e"));
                    rich_tv.setBackground(null);
                }

                ImageLoader.getInstance().load(requireContext(), item.getUser().getPortrait(), helper.getView(R.id.iv_guard_avatar),null);
                helper.setText(R.id.tv_guard_name, item.getUser().getNickName());
                tv_age.setText(String.valueOf(item.getUser().getAge()));
                // Reset to visible because a recycled row may have been hidden by the last branch
                // below.
                tv_age.setVisibility(View.VISIBLE);
                if (item.getUser().getGender() == 0) {
                    Drawable womanDrawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nv);
                    // setCompoundDrawables draws nothing useful without bounds, so they are set
                    // from the drawable's minimum width first.
                    womanDrawable.setBounds(0, 0, womanDrawable.getMinimumWidth(), womanDrawable.getMinimumWidth());
                    tv_age.setCompoundDrawables(womanDrawable, null, null, null);
                    tv_age.setBackgroundResource(R.drawable.app_user_home_sex_bg);
                    tv_age.setTextColor(Color.parseColor("#FE909A"));
                } else if (item.getUser().getGender() == 1) {
                    Drawable manDrawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nan);
                    manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumWidth());
                    tv_age.setCompoundDrawables(manDrawable, null, null, null);
                    tv_age.setBackgroundResource(R.drawable.app_user_home_sex_nan_bg);
                    tv_age.setTextColor(Color.parseColor("#88BCF3"));
                } else {
                    // Gender values other than 0 and 1 hide the age badge entirely.
                    tv_age.setVisibility(View.GONE);
                }

                // The %.0f pattern drops decimals; under java.util.Formatter rounding 36.6 shows
                // as 37℃.
                helper.setText(R.id.tv_intimate_num, StringFormatter.format("%.0f℃", item.getLevelInfo().getIntimacy()));
            }
        }).setOnItemClickListener(this::onItemClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Inflated with no parent; the adapter shows it while its data list is empty, with the
        // text chosen by type.
        emptyView = View.inflate(requireContext(), R.layout.app_item_mine_user_guard_empty, null);
        TextView text = emptyView.findViewById(R.id.tv_context);
        text.setText(getString(type == 0 ? R.string.app_activity_guardian_no : R.string.app_activity_guardian_no_self));
        adapter.setEmptyView(emptyView);
    }

    public final void requestGuardInfo(final int page) {
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        // Without a signed-in user it returns before subscribing, so neither callback runs and
        // nothing on screen changes.
        if (selfUser == null) {
            return;
        }
        // Captures the requested page, so the callback decides replace versus append by this
        // request, even if the field has moved on.
        final int finalPage = page;
        MainRepository.getInstance()
                .fetchGuardSelf(selfUser.getUserId(), page, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::onGuardInfoFailed)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(model -> onGuardInfoLoaded(finalPage, model), ServiceLocator.get(Logger.class)::error);
    }

    public final void requestGuardList(final int page) {
        final int finalPage = page;
        MainRepository.getInstance().loadGuardOthersPage(page, 20).observeOn(SchedulerProvider.mainThread()).doFinally(this::onGuardListFailed).as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(model -> onGuardListLoaded(finalPage, model), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Page 1 replaces the list; any later page appends to it.
     */
    private void onGuardInfoLoaded(int page, IntimacyList model) throws Exception {
        List<IntimacyList.IntimacyItem> items = model.getItems();
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        if (page == 1) {
            adapter.setList(items);
        } else {
            adapter.addData(items);
        }
        // Fewer than 20 rows ends paging: 13 rows sets no-more-data, while exactly 20 still allows
        // another load-more.
        refreshLayout.setNoMoreData(items.size() < 20);
    }

    /**
     * Ends both indicators, since it cannot tell whether a refresh or a load-more started the
     * request.
     */
    private void onGuardInfoFailed() throws Exception {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // Falls back to emptyText only when the adapter has no empty layout or that layout holds
        // no child views.
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(type == 0 ? R.string.app_activity_guardian_no : R.string.app_activity_guardian_no_self));
        }
    }

    /**
     * Same replace-or-append and 20-row rule as onGuardInfoLoaded, for the others list.
     */
    private void onGuardListLoaded(int page, IntimacyList model) throws Exception {
        List<IntimacyList.IntimacyItem> items = model.getItems();
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        if (page == 1) {
            adapter.setList(items);
        } else {
            adapter.addData(items);
        }
        refreshLayout.setNoMoreData(items.size() < 20);
    }

    /**
     * Runs after every termination of the others-list request, like onGuardInfoFailed.
     */
    private void onGuardListFailed() throws Exception {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(type == 0 ? R.string.app_activity_guardian_no : R.string.app_activity_guardian_no_self));
        }
    }

    /**
     * The parameter shadows the field, so this.adapter is used to fetch the tapped item; its user
     * id opens that user's home.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        IntimacyList.IntimacyItem item = this.adapter.getItem(position);
        AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
    }
}
