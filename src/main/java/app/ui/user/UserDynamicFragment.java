/*
 * Shows one user's moments list, with the action bar title built from that user's nickname and
 * moment count. The user id comes from the fragment arguments. A DynamicListPresenter drives
 * paging through a PageLoader whose requests go to MomentProxy. The loader and requestPage share
 * the lastId cursor. The create-moment entry is shown only when the signed-in user is the one
 * being viewed.
 */
package app.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import app.dynamic.DynamicListPresenter;
import app.inject.ServiceLocator;
import app.model2.MomentContent;
import app.navigation.AppNavigator;
import app.user2.MomentProxy;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;

import schedulers.SchedulerProvider;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans.CountBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.xiayueapp.love.R;

import base.BaseFragment;

import java.util.List;

import text.StringFormatter;
import dispose.AutoDisposeHelper;
import io.reactivex.Single;

public class UserDynamicFragment extends BaseFragment {

    /**
     * Use this factory, because onViewCreated reads "user_id" through requireArguments() and fails
     * if no arguments were set.
     */
    public static UserDynamicFragment newInstance(long userId) {
        UserDynamicFragment fragment = new UserDynamicFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static entry point so a click listener can reach the private handler.
     * UserHomeCreateDynamicClickListener is built with this fragment.
     */
    public static void handleCreateDynamicClick(UserDynamicFragment fragment, View view) {
        fragment.onCreateDynamicClick(view);
    }

    private void onCreateDynamicClick(View view) {
        AppNavigator.getInstance().toDynamicRelease(requireActivity());
    }

    public CustomActionBar actionBar;
    public long userId;
    /**
     * Paging cursor holding the id of the last loaded item. Null means the next request has no
     * cursor.
     */
    public Long lastId;
    public LinearLayout createDynamicLayout;
    public ImageView createDynamicView;
    /**
     * Created in onViewCreated. onDestroyView and onPause call it without a null check, so they
     * rely on onViewCreated having run first.
     */
    public DynamicListPresenter pager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_dynamic;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pager.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        pager.pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userId = requireArguments().getLong("user_id");
        actionBar = findViewById(R.id.actionbar);
        createDynamicView = findViewById(R.id.iv_create_dynamic);
        createDynamicLayout = findViewById(R.id.ll_create_dynamic);
        final TUser user = SelfRepository.getInstance().getSelfUser();
        // A null self user, for example when no one is signed in, also hides the entry. Only an
        // exact id match shows it.
        if (user != null && user.getUserId() == userId) {
            createDynamicLayout.setVisibility(View.VISIBLE);
        } else {
            createDynamicLayout.setVisibility(View.GONE);
        }
        (pager = new DynamicListPresenter(requireActivity(), this, this,
                new DynamicListPresenter.PageLoader() {
                    @Override
                    public void onPageLoaded(int page, int limit, List<MomentContent> items) {
                        // The cursor is only touched when page equals the item count. For example,
                        // page 10 with 10 items sets lastId to the tenth item's id, and page 0
                        // with no items clears it.
                        if (page == items.size()) {
                            if (items.isEmpty()) {
                                lastId = null;
                            } else {
                                lastId = items.get(items.size() - 1).getContent().getId();
                            }
                        }
                    }

                    @Override
                    public Single<List<MomentContent>> fetchLatest(int page) {
                        // Must be cleared before requestPage runs, because requestPage reads
                        // lastId when it builds the request, not when the Single is subscribed.
                        lastId = null;
                        return requestPage(page);
                    }

                    @Override
                    public Single<List<MomentContent>> fetchMore(int page) {
                        return requestPage(page);
                    }
                }))
                .setCallback(this::loadCountAndTitle);
        pager.initView(findViewById(R.id.cl_root));
        createDynamicView.setOnClickListener(new UserHomeCreateDynamicClickListener(this));
        // Loads the title once here, independent of the first page load.
        loadCountAndTitle();
    }

    /**
     * lastId is captured at call time and sent with the user id and offset. Results switch to
     * SchedulerProvider's scheduler before recordLastId runs.
     */
    public final Single<List<MomentContent>> requestPage(int offset) {
        return MomentProxy.getInstance().loadContentListAsync(userId, lastId, offset)
                .observeOn(SchedulerProvider.get())
                .map(this::recordLastId);
    }

    private List recordLastId(List list) throws Exception {
        // An empty page leaves lastId unchanged, so the cursor stays on the last item actually
        // received.
        if (!list.isEmpty()) {
            lastId = ((MomentContent) list.get(list.size() - 1)).getContent().getId();
        }
        return list;
    }

    public final void loadCountAndTitle() {
        // The zip only emits once both the user and the count succeed. If either fails, the error
        // goes to the Logger and the title is not changed.
        Single.zip(
                UserInfoRepository.getInstance().getUser(userId),
                MomentProxy.getInstance().loadCountAsync(userId),
                UserDynamicFragment::pack
        )
        .observeOn(SchedulerProvider.get())
        .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
        .subscribe(this::updateTitle,
                ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The order is fixed as user then count, because updateTitle reads them back by index 0 and 1.
     */
    public static Object[] pack(TUser u, CountBean c) throws Exception {
        return new Object[]{u, c};
    }

    private void updateTitle(Object[] objs) throws Exception {
        TUser user = (TUser) objs[0];
        CountBean count = (CountBean) objs[1];
        // The format string app_user_my_dynamic gets the nickname as its first argument and the
        // count as its second.
        actionBar.setStyle(StringFormatter.format(
                getString(R.string.app_user_my_dynamic),
                user.getNickName(), count.getCount()));
    }
}
