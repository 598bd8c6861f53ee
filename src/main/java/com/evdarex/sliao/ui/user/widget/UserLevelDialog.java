/*
 * Shows a user's wealth or charm level in a dialog. setupWindow binds the views, applies the
 * artwork and colors for the chosen type, then calls loadUser. The user is fetched from
 * UserInfoRepository, and on the main thread bindUser loads the avatar and starts a second request
 * for either the wealth counters or the charm counters. That request's bind method fills in the
 * level line, the total and a title looked up in cached level configs. Every subscription goes
 * into one lazily created CompositeDisposable that onStop disposes, and a failure in any request
 * goes to the Logger's error method.
 */
package com.evdarex.sliao.ui.user.widget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.CompositeDisposable;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import app.user2.ConfigManager;
import app.user2.UserInfoRepository;

import app.model2.Counters;

import app.api.Logger;

import app.inject.ServiceLocator;

public class UserLevelDialog extends BaseDialog {

    /**
     * These are the values for type. setupWindow styles only these two, but bindUser treats any
     * value other than TYPE_WEALTH as charm.
     */
    public static final int TYPE_WEALTH = 0;
    public static final int TYPE_CHARM = 1;

    public final int type;
    /**
     * This id is passed to every repository request, so the user, wealth and charm lookups all key
     * on it.
     */
    public final long userId;
    public ImageView topUserFrame;
    public ImageView userAvatar;
    public ImageView dialogBackground;
    public TextView levelNum;
    public ImageView userNumIcon;
    public TextView userNumTitle;
    public TextView userNum;
    public ImageView userTitleIcon;
    public TextView userTitleTitle;
    public TextView userTitle;
    public View line;

    /**
     * Holds every subscription made by the load methods. It is null until getDisposables first
     * runs, and null again after onStop disposes it.
     */
    public CompositeDisposable disposables;

    public UserLevelDialog(Activity activity, int type, long userId) {
        super(activity);
        this.type = type;
        this.userId = userId;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_user_level;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        topUserFrame = findViewById(R.id.iv_top_user_frame);
        userAvatar = findViewById(R.id.iv_user_avatar);
        dialogBackground = findViewById(R.id.iv_dialog_bg);
        levelNum = findViewById(R.id.tv_level_num);
        userNumIcon = findViewById(R.id.iv_user_num_icon);
        userNumTitle = findViewById(R.id.tv_user_num_title);
        userNum = findViewById(R.id.tv_user_num);
        userTitleIcon = findViewById(R.id.iv_user_title_icon);
        userTitleTitle = findViewById(R.id.tv_user_title_title);
        userTitle = findViewById(R.id.tv_user_title);
        line = findViewById(R.id.vw_line);

        // An unknown type matches no case, so the layout's default images, labels and colors stay.
        switch (type) {
            case TYPE_WEALTH:
                topUserFrame.setImageResource(R.mipmap.app_user_level_dialog_wealth_frame_bg);
                dialogBackground.setImageResource(R.mipmap.app_user_level_dialog_wealth_bg);
                userNumIcon.setImageResource(R.mipmap.app_user_level_dialog_wealth_num_icon);
                userTitleIcon.setImageResource(R.mipmap.app_user_level_dialog_wealth_level_icon);
                userNumTitle.setText(getContext().getString(R.string.app_home_rank_item_wealth_title));
                userTitleTitle.setText(getContext().getString(R.string.app_dialog_user_level_wealth_title));
                userNum.setTextColor(Color.parseColor("#f8a530"));
                userTitle.setTextColor(Color.parseColor("#f8a530"));
                line.setBackgroundColor(Color.parseColor("#F5B038"));
                break;
            case TYPE_CHARM:
                topUserFrame.setImageResource(R.mipmap.app_user_level_dialog_charm_frame_bg);
                dialogBackground.setImageResource(R.mipmap.app_user_level_dialog_charm_bg);
                userNumIcon.setImageResource(R.mipmap.app_user_level_dialog_charm_num_icon);
                userTitleIcon.setImageResource(R.mipmap.app_user_level_dialog_charm_level_icon);
                userNumTitle.setText(getContext().getString(R.string.app_home_rank_item_charm_title));
                userTitleTitle.setText(getContext().getString(R.string.app_dialog_user_level_charm_title));
                userNum.setTextColor(Color.parseColor("#AA61F9"));
                userTitle.setTextColor(Color.parseColor("#AA61F9"));
                line.setBackgroundColor(Color.parseColor("#662CCE"));
                break;
        }

        // Runs only after the views are bound, because the result callbacks write into them.
        loadUser();

    }

    @Override
    public void onStop() {
        super.onStop();
        // The container is disposed only when size() is above zero. Otherwise it is kept and reused
        // by the next load.
        if (disposables != null && disposables.size() > 0) {
            disposables.dispose();
            disposables = null;
        }
    }

    /**
     * Creates the container on demand. A load started after onStop nulled it gets a fresh
     * container rather than a disposed one, which would dispose each subscription added to it.
     */
    public final CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    /**
     * This is a two-stage chain: the user result decides which level request follows. The error
     * consumer is resolved from ServiceLocator when this line runs, because a bound method
     * reference evaluates its receiver at once.
     */
    public final void loadUser() {
        getDisposables().add(
                UserInfoRepository.getInstance().getUser(userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::bindUser, ServiceLocator.get(Logger.class)::error)
        );
    }

    /**
     * The avatar is loaded first. The gender read from this user is then handed on, because the
     * charm title depends on it.
     */
    private void bindUser(TUser user) throws Exception {
        ImageLoader.getInstance().loadAvatar(getContext(), user.getPortrait(), userAvatar, null);
        if (type == TYPE_WEALTH) {
            loadWealthLevel();
        } else {
            loadCharmLevel(user.getGender());
        }
    }

    public final void loadWealthLevel() {
        getDisposables().add(
                UserInfoRepository.getInstance().getUserLevelInfo(userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::bindWealthLevel, ServiceLocator.get(Logger.class)::error)
        );
    }

    /**
     * setFontSize and setBold are chained right after the "LV" segment. Example: counters with
     * level 5 and total 1200 produce the wealth label followed by "LV5", and "1200" as the number.
     */
    private void bindWealthLevel(Counters counters) throws Exception {
        SpannableTextBuilder.with(levelNum)
                .append(getContext().getString(R.string.app_dialog_user_level_wealth_level))
                .append("LV" + counters.getLevel()).setFontSize(22, true).setBold()
                .create();

        // The total is printed as a plain decimal string, with no grouping.
        userNum.setText(String.valueOf(counters.getTotal()));

        // The wealth config type is written out in full because the imported ConfigsBean is the
        // charm type with the same simple name.
        com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean levelConfigs = ConfigManager.getInstance().getCachedLevelConfig();
        // If the config is not cached, or has no entry for this level, userTitle keeps whatever
        // text it already had.
        if (levelConfigs != null) {
            com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean.ExpBean level = levelConfigs.getLevelConfig(counters.getLevel());
            if (level != null) {
                userTitle.setText(level.getTitle());
            }
        }
    }

    /**
     * The lambda captures userGender so that bindCharmLevel can pick the gendered title when the
     * counters arrive.
     */
    public final void loadCharmLevel(int userGender) {
        getDisposables().add(
                UserInfoRepository.getInstance().getCharmLevel(userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(counters -> bindCharmLevel(userGender, counters), ServiceLocator.get(Logger.class)::error)
        );
    }

    private void bindCharmLevel(int userGender, Counters counters) throws Exception {
        SpannableTextBuilder.with(levelNum)
                .append(getContext().getString(R.string.app_dialog_user_level_charm_level))
                .append("LV" + counters.getLevel()).setFontSize(22, true).setBold()
                .create();

        userNum.setText(String.valueOf(counters.getTotal()));

        // Charm titles come from getCachedConfigs, a different cache from the one the wealth path
        // reads.
        ConfigsBean levelConfigs = ConfigManager.getInstance().getCachedConfigs();
        if (levelConfigs != null) {
            ConfigsBean.ExpBean level = levelConfigs.getLevelConfig(counters.getLevel());
            if (level != null) {
                // Gender 0 selects getWomanTitle. Any other value selects getTitle.
                userTitle.setText(userGender == 0 ? level.getWomanTitle() : level.getTitle());
            }
        }
    }

}
