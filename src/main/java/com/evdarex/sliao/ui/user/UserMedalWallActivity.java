/*
 * Shows a user's medals in a three-column grid, with owned medals highlighted, and a line giving
 * two counts from the medal response. initBeforeView reads userId from saved state or extras;
 * initWindow binds the views, builds the adapter, loads medal progress, and sets the title
 * directly on the viewer's own wall or, for another user, after fetching that user's nickname.
 * Tapping a medal opens a dialog that receives isSelf as its wear argument.
 */
package com.evdarex.sliao.ui.user;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.user.widget.UserMedalWallDialog;
import com.evdarex.sliao.util.ViewUtils;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import app.api.Logger;

import app.model2.MedalPage;

import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;

import schedulers.SchedulerProvider;

import text.StringFormatter;

import app.util.ImageLoader;

public class UserMedalWallActivity extends BaseActivity {
    /**
     * Key for the user id in both the launch extras built by newArguments and the saved state.
     */
    public static final String EXTRA_USER_ID = UserMedalWallActivity.class.getName() + ".userId";
    public long userId;
    /**
     * Computed once in initWindow; it chooses where the title comes from and is passed to the
     * medal dialog.
     */
    public boolean isSelf = false;
    public TextView lightText;
    public ImageView backButton;
    public RecyclerView medalList;
    public TextView titleText;
    public BaseRadioAdapter<MedalPage.MedalEntry, BaseViewHolder> adapter;
    public final int defaultCount;

    public UserMedalWallActivity() {
        defaultCount = 1;
    }

    @Override
    public void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // Saved state wins on recreation; getLong returns 0 when the key is absent.
        userId = bundle.getLong(EXTRA_USER_ID);
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        TUser user = SelfRepository.getInstance().getSelfUser();
        // Relies on initBeforeView having set userId first; with no signed-in user isSelf stays
        // false.
        isSelf = user != null && user.getUserId() == userId;
        backButton = findViewById(R.id.header_back);
        lightText = findViewById(R.id.tv_light);
        titleText = findViewById(R.id.header_title);
        medalList = findViewById(R.id.rv_medal);
        backButton.setOnClickListener(this::onBackClick);

        adapter = new BaseRadioAdapter<MedalPage.MedalEntry, BaseViewHolder>(R.layout.app_item_user_medal_wall) {
            @Override
            public void convert(@NonNull BaseViewHolder helper, MedalPage.MedalEntry item) {
                ImageView imageView = helper.getView(R.id.iv_medal_icon);
                helper.setText(R.id.tv_medal_name, item.getConfig().getName());
                // Placeholder 0 and null are passed to the loader as they are.
                ImageLoader.getInstance().loadImageWithPlaceholder(UserMedalWallActivity.this, item.getConfig().getIcon(), imageView, 0, null);
                // Unowned medals get filter 3 and half alpha. Owned ones clear the filter and reset
                // alpha to 1 because holders are recycled.
                if (!item.isOwned()) {
                    ViewUtils.setFilterMode(imageView, 3);
                    imageView.setAlpha(0.5f);
                    helper.setTextColor(R.id.tv_medal_name, Color.parseColor("#898785"));
                } else {
                    ViewUtils.setFilterMode(imageView, 0);
                    imageView.setAlpha(1f);
                    helper.setTextColor(R.id.tv_medal_name, Color.parseColor("#b98541"));
                }
            }
        };
        adapter.setOnItemClickListener(this::onMedalItemClick);

        // Three medals per row.
        medalList.setLayoutManager(new GridLayoutManager(this, 3));
        medalList.setAdapter(adapter);
        // The medal request and the title request run independently, and either can finish first.
        loadMedals();
        if (isSelf) {
            titleText.setText(getString(R.string.app_activity_user_medal_wall_self));
        } else {
            // For another user the title waits for that user's nickname; until then it keeps
            // whatever the layout shows.
            loadOtherUser();
        }
    }

    public final void loadOtherUser() {
        UserInfoRepository.getInstance()
                .getUser(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::bindOtherTitle, ServiceLocator.get(Logger.class)::error);
    }

    public final void loadMedals() {
        MainRepository.getInstance()
                .loadMedalProgress(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::bindMedals, ServiceLocator.get(Logger.class)::error);
    }

    private void bindMedals(MedalPage medalPage) throws Exception {
        // The whole list is replaced; there is no paging on this screen.
        adapter.setList(medalPage.getItems());
        // getLevel and getTotal fill the string's two placeholders in that order, e.g. 5 and 12.
        lightText.setText(StringFormatter.format(getString(R.string.app_activity_user_medal_wall_get_num), medalPage.getLevel(), medalPage.getTotal()));
    }

    private void bindOtherTitle(TUser user) throws Exception {
        titleText.setText(StringFormatter.format(getString(R.string.app_activity_user_medal_wall_other), user.getNickName()));
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_user_medal_wall;
    }

    public static void handleBackClick(UserMedalWallActivity userMedalWallActivity, View view) {
        userMedalWallActivity.onBackClick(view);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Builds launch extras holding the target user id under the key initBeforeView reads.
     */
    public static Bundle newArguments(long userId) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_USER_ID, userId);
        return args;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_USER_ID, userId);
    }

    private void onMedalItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        MedalPage.MedalEntry item = this.adapter.getItem(position);
        // isSelf is passed as the dialog's wear flag, so the flag is true only on the viewer's own
        // wall.
        showMedalDialog(item, isSelf);
    }

    public final void showMedalDialog(MedalPage.MedalEntry item, boolean wear) {
        UserMedalWallDialog dialog = new UserMedalWallDialog(this, item, wear);
        dialog.show();
    }
}
