/*
 * Shows either the wealth level or the charm level of the signed-in user, chosen by an int level
 * type passed in the start bundle. initBeforeView reads the type, preferring saved state over
 * intent extras, and onSaveInstanceState writes it back so recreation keeps it. initWindow styles
 * the header, progress bar, avatar frame and colours for the chosen type. It then starts one
 * request for the level counters and one for the user; on the main thread their results fill the
 * progress, total, level number and title. The wealth and charm binders differ only in the caption
 * under the total.
 */
package com.evdarex.sliao.ui.mine;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.Counters;
import app.user2.ConfigManager;
import app.user2.SelfRepository;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import schedulers.SchedulerProvider;

import res.DrawableResHelper;

import text.StringFormatter;

import dispose.AutoDisposeHelper;

public class MyLevelActivity extends BaseActivity {
    /**
     * The key is prefixed with the class name so it cannot clash with other extras in the same
     * bundle.
     */
    public static final String LEVEL_TYPE_KEY = MyLevelActivity.class.getName() + ".level_type";
    public CustomActionBar actionBar;
    public TextView lackWealthText;//缺少财富txt
    public TextView lowLevelText;//左侧等级txt
    public TextView highLevelText;//右侧等级txt
    public TextView wealthText;//财富txt
    public TextView levelNumText;
    public ImageView avatarImage;
    public ImageView frameImage;
    public TextView userTitleText;
    public Group chromGroup;
    public TextView sendGiftText;
    public ProgressBar progressBar;
    public int levelType = 0;

    /**
     * Builds the extras for starting this activity: 0 selects wealth and 1 selects charm. Any
     * other value styles nothing and loads only the user info.
     */
    public static Bundle createArguments(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(LEVEL_TYPE_KEY, type);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_my_level;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state wins over intent extras, so a recreated activity keeps the type it was
        // showing. getInt returns 0 when the key is absent, which selects wealth.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        levelType = bundle.getInt(LEVEL_TYPE_KEY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LEVEL_TYPE_KEY, levelType);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        lackWealthText = findViewById(R.id.tv_lack_wealth);
        progressBar = findViewById(R.id.pb_wealth);
        lowLevelText = findViewById(R.id.tv_wealth_lv_low);
        highLevelText = findViewById(R.id.tv_wealth_lv_high);
        wealthText = findViewById(R.id.tv_wealth_and_charge);
        levelNumText = findViewById(R.id.tv_level_num);
        avatarImage = findViewById(R.id.iv_user_avatar);
        frameImage = findViewById(R.id.iv_user_frame);
        userTitleText = findViewById(R.id.tv_user_title);
        chromGroup = findViewById(R.id.gp_is_chrom);
        sendGiftText = findViewById(R.id.tv_send_gift);

        // Each branch sets the title, progress drawable, avatar frame, level-text colours and
        // caption, then starts its counters request; chromGroup is shown only for the charm type.
        if (levelType == 0) {//财富等级
            actionBar.setLeftStyle(getString(R.string.app_mine_my_level_my_level_level));
            actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
            progressBar.setProgressDrawable(DrawableResHelper.getDrawable(R.drawable.app_my_level_progressbar_wealth_bar));
            frameImage.setImageResource(R.mipmap.app_user_up_level_dialog_avatar_frame_wealth);
            chromGroup.setVisibility(View.GONE);
            lowLevelText.setTextColor(Color.parseColor("#A7C2FE"));
            highLevelText.setTextColor(Color.parseColor("#B682FE"));
            sendGiftText.setText(R.string.app_mine_my_level_tip_send);

            loadWealthLevel();

        } else if (levelType == 1) {//魅力等级
            actionBar.setLeftStyle(getString(R.string.app_mine_my_level_my_charm_level));
            actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
            sendGiftText.setText(R.string.app_mine_my_level_tip_obtain);
            progressBar.setProgressDrawable(DrawableResHelper.getDrawable(R.drawable.app_my_level_progressbar_charm_bar));
            frameImage.setImageResource(R.mipmap.app_user_up_level_dialog_avatar_frame_charm);
            chromGroup.setVisibility(View.VISIBLE);
            lowLevelText.setTextColor(Color.parseColor("#B682FE"));
            highLevelText.setTextColor(Color.parseColor("#F77291"));

            loadCharmLevel();
        }

        // User info loads for every type; bindUserLevel picks which level field and config to use.
        loadUserInfo();
    }

    /**
     * Wealth counters come from fetchFamilyState; the subscription uses AutoDispose's default
     * lifecycle scope.
     */
    public final void loadWealthLevel() {
        SelfRepository.getInstance()
                .fetchFamilyState()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::bindWealthLevel, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Charm counters come from fetchFamilyStatus and are bound by bindCharmLevel.
     */
    public final void loadCharmLevel() {
        SelfRepository.getInstance()
                .fetchFamilyStatus()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::bindCharmLevel, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Maps the counters to the screen: timestamp fills the next-level tip, count the left level
     * label and level the right one. Ratio becomes a 0–100 progress value: 0.03 gives 3, which is
     * raised to 5 so a small non-zero progress stays visible, while 0 stays 0. A total above
     * 100000 is divided by 10000 and shown with two decimals and a w suffix, e.g. 123456 becomes
     * 12.35w; 100000 or less prints as is.
     */
    private void bindCharmLevel(Counters counters) throws Exception {
        lackWealthText.setText(StringFormatter.format(getString(R.string.app_mine_my_level_next_tip), counters.getTimestamp()));
        lowLevelText.setText(StringFormatter.format(getResources().getString(R.string.app_mine_my_level_lv), counters.getCount()));
        highLevelText.setText(StringFormatter.format(getResources().getString(R.string.app_mine_my_level_lv), counters.getLevel()));
        int i = (int) (counters.getRatio() * 100);
        progressBar.setProgress(i < 5 && i > 0 ? 5 : i);
        SpannableTextBuilder.of(wealthText)
                .append(counters.getTotal() > 100000 ? StringFormatter.format("%.2fw", counters.getTotal() * 1.0 / 10000) : String.valueOf(counters.getTotal()))
                .append("\n" + getString(R.string.app_home_rank_item_charm_title))
                .setTextSize(14, true)
                .apply();
    }

    /**
     * Same mapping and thresholds as bindCharmLevel, with the wealth caption under the total
     * instead of the charm one.
     */
    private void bindWealthLevel(Counters counters) throws Exception {
        lackWealthText.setText(StringFormatter.format(getString(R.string.app_mine_my_level_next_tip), counters.getTimestamp()));
        lowLevelText.setText(StringFormatter.format(getResources().getString(R.string.app_mine_my_level_lv), counters.getCount()));
        highLevelText.setText(StringFormatter.format(getResources().getString(R.string.app_mine_my_level_lv), counters.getLevel()));
        int i = (int) (counters.getRatio() * 100);
        progressBar.setProgress(i < 5 && i > 0 ? 5 : i);
        SpannableTextBuilder.of(wealthText)
                .append(counters.getTotal() > 100000 ? StringFormatter.format("%.2fw", counters.getTotal() * 1.0 / 10000) : String.valueOf(counters.getTotal()))
                .append("\n" + getString(R.string.app_home_rank_item_wealth_title))
                .setTextSize(14, true)
                .apply();
    }

    /**
     * Bound to ON_DESTROY, so the user result can still arrive and bind while the screen is
     * paused.
     */
    public final void loadUserInfo() {
        SelfRepository.getInstance()
                .fetchSelfUser()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::bindUserLevel, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The wealth type shows the user's level and a title from the cached level config. The charm
     * type shows the charm level and a title from the cached charm config. A missing config, or no
     * entry for that level, leaves the title text unchanged. Any other type only loads the avatar.
     */
    private void bindUserLevel(TUser user) throws Exception {
        ImageLoader.getInstance().load(this, user.getPortrait(), avatarImage, null);
        if (levelType == 0) {
            SpannableTextBuilder.of(levelNumText)
                    .append(String.valueOf(user.getLevel()))
                    .append("\n" + getString(R.string.app_mine_grade))
                    .setTextSize(14, true)
                    .apply();
            ConfigsBean configsBean = ConfigManager.getInstance().getCachedLevelConfig();
            if (configsBean != null) {
                ConfigsBean.ExpBean levelConfig = configsBean.getLevelConfig(user.getLevel());
                if (levelConfig != null) {
                    userTitleText.setText(levelConfig.getTitle());
                }
            }
        } else if (levelType == 1) {
            SpannableTextBuilder.of(levelNumText)
                    .append(String.valueOf(user.getCharmLvl()))
                    .append("\n" + getString(R.string.app_mine_grade))
                    .setTextSize(14, true)
                    .apply();
            com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean configsBean = ConfigManager.getInstance().getCachedConfigs();
            if (configsBean != null) {
                com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean.ExpBean levelConfig = configsBean.getLevelConfig(user.getCharmLvl());
                if (levelConfig != null) {
                    // Gender 0 gets the woman title of the charm entry; every other gender gets
                    // the default title.
                    userTitleText.setText(user.getGender() == 0 ? levelConfig.getWomanTitle() : levelConfig.getTitle());
                }
            }
        }
    }
}
