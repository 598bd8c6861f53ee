/*
 * Lists one user's moments page by page under a title that shows the user's nickname and moment
 * count. initBeforeView reads the user id and builds a DynamicListPresenter whose page loader
 * fetches by cursor, with lastId holding the id of the last moment received. initWindow hands the
 * root view to the presenter and loads the title, and the presenter's callback reloads it later.
 * The presenter is detached when the view is destroyed and told to pause playback in onPause.
 */
package com.evdarex.sliao.ui.user;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import app.dynamic.DynamicListPresenter;
import app.inject.ServiceLocator;
import app.model2.MomentContent;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans.CountBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import schedulers.SchedulerProvider;

import java.util.List;

import text.StringFormatter;

import app.user2.MomentProxy;
import app.user2.UserInfoRepository;

import dispose.AutoDisposeHelper;

import io.reactivex.Single;

public class UserDynamicActivity extends BaseActivity {

    /**
     * Key for the user id in the launching extras and in the saved-state bundle.
     */
    public static final String EXTRA_USER_ID = UserDynamicActivity.class.getName() + ".user_id";

    public DynamicListPresenter listLoader;
    public CustomActionBar actionBar;
    /**
     * Paging cursor: null asks for the newest page, otherwise it is the id of the last moment
     * already loaded.
     */
    public Long lastId;
    public long userId;

    /**
     * Builds the extras bundle that initBeforeView reads back.
     */
    public static Bundle createArguments(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_USER_ID, userId);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_user_dynamic;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        userId = args.getLong(EXTRA_USER_ID);

        listLoader = new DynamicListPresenter(this, this, this, new DynamicListPresenter.PageLoader() {
            @Override
            public void onPageLoaded(int page, int per, List<MomentContent> data) {
                // The cursor is reset from this list only when page equals the item count; for
                // example page 0 with an empty list gives 0 == 0 and sets lastId to null.
                if (page == data.size()) {
                    if (data.isEmpty()) {
                        lastId = null;
                    } else {
                        lastId = data.get(data.size() - 1).getContent().getId();
                    }
                }
            }

            @Override
            public Single<List<MomentContent>> fetchLatest(int per) {
                // A refresh clears the cursor so the request starts from the newest moments.
                lastId = null;
                return createPageRequest(per);
            }

            @Override
            public Single<List<MomentContent>> fetchMore(int per) {
                return createPageRequest(per);
            }
        });
        // Whenever the presenter fires its callback, the title with its count is fetched again.
        listLoader.setCallback(() -> loadHeader());
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        listLoader.onDetach();
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        listLoader.initView(findViewById(R.id.cl_root));
        loadHeader();

    }

    /**
     * Requests up to per moments after lastId and moves the cursor on the main thread once the
     * page arrives, so the next fetchMore continues after it.
     */
    public final Single<List<MomentContent>> createPageRequest(int per) {
        return MomentProxy.getInstance()
                .loadContentListAsync(userId, lastId, per)
                .observeOn(SchedulerProvider.mainThread())
                .map(this::rememberLastId);
    }

    private List<MomentContent> rememberLastId(List<MomentContent> data) throws Exception {
        // An empty page leaves the cursor where it was.
        if (!data.isEmpty()) {
            lastId = data.get(data.size() - 1).getContent().getId();
        }
        return data;
    }

    /**
     * Combines the user record and the moment count into one title update; the subscription is
     * disposed on ON_DESTROY.
     */
    public final void loadHeader() {
        Single
                .zip(
                        UserInfoRepository.getInstance().getUser(userId),
                        MomentProxy.getInstance().loadCountAsync(userId),
                        UserDynamicActivity::pairUserCount
                )
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showTitle, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Packs the pair in a fixed order, user at index 0 and count at index 1, which showTitle
     * relies on when casting.
     */
    public static Object[] pairUserCount(TUser u, CountBean c) throws Exception {
        return new Object[]{u, c};
    }

    private void showTitle(Object[] os) throws Exception {
        TUser user = (TUser) os[0];
        CountBean count = (CountBean) os[1];
        actionBar.setStyle(StringFormatter.format(getString(R.string.app_user_my_dynamic), user.getNickName(), count.getCount()));
    }

    @Override
    public void onPause() {
        super.onPause();
        listLoader.pausePlayback();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key initBeforeView reads, so a recreated activity lists the same user.
        outState.putLong(EXTRA_USER_ID, userId);
    }
}
