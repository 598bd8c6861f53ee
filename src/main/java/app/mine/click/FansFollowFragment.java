/*
 * Shows one paged list of users, either follows (mType 2) or fans, each row with a follow button.
 * onCreate reads the type, and onViewCreated finds the views, builds the adapter and loads the
 * first page. Refresh reloads from a null cursor, while load more continues from lastUserId. Each
 * fetch takes a page of 20 users from SelfRepository, wraps them in UserSessionState, queries
 * their focus status to set each row's selected flag, then replaces or appends adapter data. A
 * finally step stops the refresh animations. A follow tap sends the change and flips the row only
 * after the request succeeds.
 */
package app.mine.click;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.model.bean.UserSessionState;
import app.navigation.AppNavigator;
import app.user2.SelfRepository;
import app.util.ImageLoader;

import base.BaseFragment;

import io.reactivex.disposables.Disposable;

import dispose.AutoDisposeHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.SingleSource;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import res.DrawableResHelper;

import schedulers.SchedulerProvider;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class FansFollowFragment extends BaseFragment {

    /**
     * Read once in onCreate from the "type" argument set by newInstance; every branch between
     * fetchFollows and fetchFans compares it with 2.
     */
    public int mType;  // 2: follows, otherwise fans
    public SmartRefreshLayout mRefreshLayout;
    public RecyclerView mRv;
    /**
     * Each item's selected flag is its follow state: convert draws the button from it, followUser
     * flips it and the apply*Focus methods set it from the server.
     */
    public BaseRadioAdapter<UserSessionState, BaseViewHolder> mAdapter;
    /**
     * Kept so a new fans request can dispose the one still in flight; onFansFinished clears it.
     */
    public Disposable mFansDisposable;  //粉丝
    /**
     * Same role as mFansDisposable for the follows request, cleared in onFollowsFinished.
     */
    public Disposable mFollowDisposable;
    /**
     * Paging cursor: the user id of the last item of the latest non-empty page, passed as beginId
     * on load more; null means the first page.
     */
    public Long lastUserId = null;

    public final void initViews() {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (mType == 2) {
                    // If no page has arrived yet the cursor is still null, so this fetches a first
                    // page and its result replaces the list.
                    fetchFollows(lastUserId);
                } else {
                    fetchFans(lastUserId);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reset before fetching because onFollowsLoaded and onFansLoaded only move the
                // cursor on a non-empty page; an empty refresh would otherwise leave the old
                // list's cursor for the next load more.
                lastUserId = null;
                if (mType == 2) {
                    fetchFollows(null);
                } else {
                    fetchFans(null);
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(manager);
        mAdapter = new BaseRadioAdapter<UserSessionState, BaseViewHolder>(R.layout.app_item_fans_follow) {
            @Override
            public void convert(BaseViewHolder holder, UserSessionState item) {
                ImageLoader.getInstance().load(requireContext(),
                        item.getUser().getPortrait(),
                        holder.getView(R.id.iv_user_header),
                        null);

                holder.setText(R.id.tv_user_name, item.getUser().getNickName());
                holder.setText(R.id.tv_user_sign, item.getUser().getSign());
                TextView tvAge = holder.getView(R.id.tv_user_age);
                // The text is cleared when there is no birthday because view holders are reused
                // and would otherwise keep an earlier row's age.
                if (item.getUser().getBirthday() != null) {
                    tvAge.setText(String.valueOf(item.getUser().getAge()));
                } else {
                    tvAge.setText("");
                }

                // 0: female
                if (item.getUser().getGender() == 0) {
                    // setCompoundDrawables needs bounds set first; both sides use the minimum
                    // width, so the icon is drawn square at its width.
                    Drawable nvDrawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nv);
                    nvDrawable.setBounds(0, 0, nvDrawable.getMinimumWidth(), nvDrawable.getMinimumWidth());
                    tvAge.setCompoundDrawables(nvDrawable, null, null, null);
                    tvAge.setBackgroundResource(R.drawable.app_solid_ffffe9eb_corners_25dp);
                    tvAge.setTextColor(Color.parseColor("#FE909A"));
                } else {
                    Drawable nanDrawable = DrawableResHelper.getDrawable(R.mipmap.app_mine_fan_and_follow_nan);
                    nanDrawable.setBounds(0, 0, nanDrawable.getMinimumWidth(), nanDrawable.getMinimumWidth());
                    tvAge.setCompoundDrawables(nanDrawable, null, null, null);
                    tvAge.setBackgroundResource(R.drawable.app_solid_ffe7f2fd_corners_25dp);
                    tvAge.setTextColor(Color.parseColor("#88BCF3"));
                }

                // Each badge is visible only when its flag is true.
                holder.setGone(R.id.iv_is_authentication, !item.getUser().getIsCertified());
                holder.setGone(R.id.iv_real_authentication, !item.getUser().getIsRealPerson());

                Button btnFollow = holder.getView(R.id.btn_follow_user_room);
                // Selected means already followed, so the button shows the success text and
                // outline style.
                if(item.isSelected()){
                    btnFollow.setText(R.string.app_mine_focus_successful);
                    btnFollow.setTextColor(-14407112);
                    btnFollow.setBackgroundResource(R.drawable.app_stroke_ffb1b7c8_corners_25dp);
                }else {
                    btnFollow.setText(R.string.app_mine_focus_to);
                    btnFollow.setTextColor(-12673793);
                    btnFollow.setBackgroundResource(R.drawable.app_stroke_ff3e9cff_corners_25dp);
                }
            }
        };
        mAdapter.setOnItemClickListener(this::handleItemClick);
        // The button id must be registered here, or taps on it would not reach the child click
        // listener.
        mAdapter.addChildClickViewIds(R.id.btn_follow_user_room);
        mAdapter.setOnItemChildClickListener(this::onFollowButtonClicked);
        mRv.setAdapter(mAdapter);
    }

    /**
     * A tap anywhere else on the row opens that user's home page with their id.
     */
    void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserSessionState item = mAdapter.getItem(position);
        AppNavigator.getInstance().openUserHome(requireActivity(), item.getUser().getUserId());
    }

    /**
     * isFocus carries the current state: a followed row (selected) sends 1 and an unfollowed row
     * sends 0. followUser then sets selected to isFocus == 0, so the row flips.
     */
    void onFollowButtonClicked(BaseQuickAdapter adapter, View view, int position) {
        UserSessionState item = mAdapter.getItem(position);
        if (view.getId() == R.id.btn_follow_user_room) {
            int isFocus = item.isSelected() ? 1 : 0;
            followUser(item.getUser().getUserId(), position, isFocus);
        }
    }

    /**
     * Nothing changes on screen until the request succeeds; an error is only logged and the row
     * keeps its state. The subscription is bound to this fragment's lifecycle.
     */
    public final void followUser(long uuid, int position, Integer isFocus) {
        SelfRepository.getInstance()
                .fetchAndUpdateVoice(uuid, isFocus)
                .observeOn(SchedulerProvider.scheduler())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(ignored -> {
                    // The row is looked up by the position captured at tap time and set back, so
                    // the adapter rebinds it and convert redraws the button.
                    UserSessionState data = mAdapter.getItem(position);
                    data.setSelected(isFocus == 0);
                    mAdapter.setData(position, data);
                }, ServiceLocator.get(Logger.class)::error);
    }


    /**
     * The earlier request is disposed first, so a refresh during a pending load more (or the
     * reverse) lets only the newest page reach onFollowsLoaded. Disposal runs the old doFinally
     * synchronously, before the new handle is stored, so its null write cannot clear that handle.
     */
    public final void fetchFollows(Long beginId) {
        if (mFollowDisposable != null) {
            mFollowDisposable.dispose();
            mFollowDisposable = null;
        }

        // Two requests run in series: a page of up to 20 users, then in flatMap their focus
        // status. doFinally runs on success, error or disposal, and the chain is disposed at
        // ON_DESTROY.
        mFollowDisposable = SelfRepository.getInstance()
                .fetchFamilyList(beginId, 20)
                .observeOn(SchedulerProvider.scheduler())
                .flatMap(FansFollowFragment::wrapFollowsAndFetchFocus)
                .observeOn(SchedulerProvider.scheduler())
                .doFinally(this::onFollowsFinished)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> onFollowsLoaded(beginId, users),
                        ServiceLocator.get(Logger.class)::error
                );
    }

    /**
     * Builds the wrapped rows and their ids in the same order. For example, users with ids 7 and 9
     * give two new states and the id list [7, 9], which is sent to fetchFocusStatus. The rows are
     * then marked from the reply.
     */
    public static SingleSource<List<UserSessionState>> wrapFollowsAndFetchFocus(List<TUser> users) throws Exception {
        List<UserSessionState> result = new ArrayList<>();
        List<Long> focusQueryUserIdList = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            UserSessionState userSessionState = new UserSessionState();
            userSessionState.setUser(users.get(i));
            focusQueryUserIdList.add(users.get(i).getUserId());
            result.add(userSessionState);
        }

        return SelfRepository.getInstance()
                .fetchFocusStatus(focusQueryUserIdList)
                .map(focusBean -> applyFollowsFocus(result, focusBean));

    }

    /**
     * Changes the given list in place and returns it. For each focus entry, the first row with the
     * same id takes its flag. Rows with no entry keep the selected value of a new
     * UserSessionState. Example: entries [(9, true)] select row 9 and leave row 7 alone.
     */
    public static List<UserSessionState> applyFollowsFocus(List<UserSessionState> users, IsFocusBean focusBean) throws Exception {
        for (IsFocusBean.FocusBean focus : focusBean.getFocuses()) {
            for (int i = 0; i < users.size(); i++) {
                UserSessionState data = users.get(i);
                if (data.getUser().getUserId() == focus.getUserId()) {
                    data.setSelected(focus.getIsFocus());
                    break;
                }
            }
        }
        return users;
    }


    /**
     * Runs on success, error and disposal alike, so it stops both the refresh and the load-more
     * animation. The empty view is only set when none with children is installed yet.
     */
    private void onFollowsFinished() throws Exception {
        mFollowDisposable = null;
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        if (mAdapter.getEmptyLayout() == null || mAdapter.getEmptyLayout().getChildCount() == 0) {
            mAdapter.setEmptyView(R.layout.app_recyclerview_fans_and_follow);
        }
    }

    /**
     * A null beginId means a first page or refresh, so the list is replaced even when empty. A
     * later page is appended only if it has items. Fewer than 20 items ends paging: 7 items show
     * no more data, while 20 allow another load.
     */
    private void onFollowsLoaded(Long beginId, List<UserSessionState> userSessionStates) {
        if (beginId == null) {
            mAdapter.setList(userSessionStates);
        } else {
            if (!userSessionStates.isEmpty()) {
                mAdapter.addData(userSessionStates);
            }
        }
        if (!userSessionStates.isEmpty()) {
            lastUserId = userSessionStates.get(userSessionStates.size() - 1).getUser().getUserId();
        }
        mRefreshLayout.setNoMoreData(userSessionStates.size() < 20);

    }


    /**
     * Mirrors fetchFollows, but pages with fetchFamilyMembers and keeps its handle in
     * mFansDisposable.
     */
    public final void fetchFans(Long beginId) {
        if (mFansDisposable != null) {
            mFansDisposable.dispose();
            mFansDisposable = null;
        }

        mFansDisposable = SelfRepository.getInstance()
                .fetchFamilyMembers(beginId, 20)
                .observeOn(SchedulerProvider.scheduler())
                .flatMap(FansFollowFragment::wrapFansAndFetchFocus)
                .observeOn(SchedulerProvider.scheduler())
                .doFinally(this::onFansFinished)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> onFansLoaded(beginId, users),
                        ServiceLocator.get(Logger.class)::error
                );
    }

    /**
     * Same steps as wrapFollowsAndFetchFocus: one new state per user, the ids in the same order,
     * one focus-status query.
     */
    public static SingleSource<List<UserSessionState>> wrapFansAndFetchFocus(List<TUser> users) throws Exception {
        List<UserSessionState> result = new ArrayList<>();
        List<Long> focusQueryUserIdList = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            UserSessionState userSessionState = new UserSessionState();
            userSessionState.setUser(users.get(i));
            focusQueryUserIdList.add(users.get(i).getUserId());
            result.add(userSessionState);
        }

        return SelfRepository.getInstance()
                .fetchFocusStatus(focusQueryUserIdList)
                .map(focusBean -> applyFansFocus(result, focusBean));

    }

    /**
     * Same in-place matching as applyFollowsFocus: the first row with a matching id takes each
     * entry's flag.
     */
    public static List<UserSessionState> applyFansFocus(List<UserSessionState> users, IsFocusBean focusBean) throws Exception {
        for (IsFocusBean.FocusBean focus : focusBean.getFocuses()) {
            for (int i = 0; i < users.size(); i++) {
                UserSessionState data = users.get(i);
                if (data.getUser().getUserId() == focus.getUserId()) {
                    data.setSelected(focus.getIsFocus());
                    break;
                }
            }
        }
        return users;
    }


    /**
     * Same finishing steps as onFollowsFinished, but clears the fans handle.
     */
    private void onFansFinished() throws Exception {
        mFansDisposable = null;
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        if (mAdapter.getEmptyLayout() == null || mAdapter.getEmptyLayout().getChildCount() == 0) {
            mAdapter.setEmptyView(R.layout.app_recyclerview_fans_and_follow);
        }
    }

    /**
     * Same rules as onFollowsLoaded: replace on a first page, append only non-empty pages, update
     * the cursor, and end paging below 20 items.
     */
    private void onFansLoaded(Long beginId, List<UserSessionState> userSessionStates) {
        if (beginId == null) {
            mAdapter.setList(userSessionStates);
        } else {
            if (!userSessionStates.isEmpty()) {
                mAdapter.addData(userSessionStates);
            }
        }
        if (!userSessionStates.isEmpty()) {
            lastUserId = userSessionStates.get(userSessionStates.size() - 1).getUser().getUserId();
        }
        mRefreshLayout.setNoMoreData(userSessionStates.size() < 20);
    }

    /**
     * The layout must contain srl_refresh and rv_fans_follow, which onViewCreated looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_fans_follow;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are found before initViews, which uses both right away.
        mRefreshLayout = findViewById(R.id.srl_refresh);
        mRv = findViewById(R.id.rv_fans_follow);
        // The adapter and listeners must exist before the first fetch, because its callbacks use
        // mAdapter and mRefreshLayout.
        initViews();
        // A new view starts with an empty list, so the cursor is reset and this loads the first page.
        lastUserId = null;
        if (mType == 2) {
            fetchFollows(lastUserId);
        } else {
            fetchFans(lastUserId);
        }
    }

    public static FansFollowFragment newInstance(int type) {
        FansFollowFragment fragment = new FansFollowFragment();

        Bundle args = new Bundle();
        // The key must match the one read in onCreate; pass 2 for follows and any other value for
        // fans.
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment has no arguments, so it must be created through
        // newInstance.
        mType = requireArguments().getInt("type");
    }

}
