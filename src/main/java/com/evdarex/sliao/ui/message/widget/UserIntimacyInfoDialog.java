/*
 * Dialog showing the intimacy between the current user and userId: both avatars, the current
 * level, progress, the gap to the next level and a list of all levels. setupWindow finds the
 * views, builds the gender-dependent help text and sets up the level list. onStart begins loading
 * LevelProgress from MainRepository and registers for user events, and onStop disposes the load
 * and unregisters. onIntimacyInfoLoaded fills in the current and next level, working them out from
 * the level list when the server leaves them empty. It then hands the list to the adapter, whose
 * rows read intimacyInfo to highlight the current level.
 */
package com.evdarex.sliao.ui.message.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import com.blankj.utilcode.util.CollectionUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.decor.LinearSpacingDecoration;

import text.StringFormatter;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;
import app.user2.UserInfoRepository;
import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.model2.LevelProgress;

import app.holder.UserInfoMemoryCacheChangedEvent;
import app.holder.SelfUserInfoChangedEvent;

import app.api.Logger;

import app.inject.ServiceLocator;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class UserIntimacyInfoDialog extends BaseDialog {
    public final long userId;
    public ImageView selfAvatar;
    public ImageView otherAvatar;
    public TextView levelText;
    public TextView intimacyText;
    public TextView infoText;
    public TextView jurisdictionText;
    public BaseQuickAdapter<LevelConfigBean.LevelBean, BaseViewHolder> levelAdapter;
    public RecyclerView levelsList;

    /**
     * The running progress load. doFinally clears it when the load ends, and onStop disposes it if
     * it is still running.
     */
    public Disposable disposable;
    /**
     * Assigned in onIntimacyInfoLoaded before setList, so every row the adapter binds can read it.
     */
    public LevelProgress intimacyInfo;


    public UserIntimacyInfoDialog(Activity activity, long userId) {
        super(activity);
        this.userId = userId;
    }

    /**
     * Called by doFinally on success, error or dispose, so onStop only disposes a load that is
     * still running.
     */
    private void clearDisposable(){
        disposable = null;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_user_intimacy_info;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        selfAvatar = findViewById(R.id.iv_self_avatar);
        otherAvatar = findViewById(R.id.iv_other_avatar);
        levelText = findViewById(R.id.tv_intimate_level);
        intimacyText = findViewById(R.id.tv_intimate_num);
        infoText = findViewById(R.id.tv_intimate_info);
        jurisdictionText = findViewById(R.id.tv_user_jurisdiction);
        levelsList = findViewById(R.id.rv_levels);

        // The help text is built only when the self user is cached. Gender 0 picks the _female
        // string for the third segment, and any other gender picks the _male one.
        TUser user = SelfRepository.getInstance().getSelfUser();
        if(user != null){
            // The four segments are all 11dp. The first and third share one color, and the second
            // and fourth share the other.
            SpannableTextBuilder.from(jurisdictionText)
                    .append(getContext().getText(R.string.app_dialog_user_intimacy_info_improve_00))
                    .foregroundColor(0xFFFF6685)
                    .absoluteSize(DensityUtils.dpToPxWithContext(getContext(),11),false)
                    .endSegment()
                    .append(getContext().getText(R.string.app_dialog_user_intimacy_info_improve_01))
                    .foregroundColor(0xFF2D2D2D)
                    .absoluteSize(DensityUtils.dpToPxWithContext(getContext(),11),false)
                    .endSegment()
                    .append(getContext().getText(user.getGender() == 0 ?R.string.app_dialog_user_intimacy_info_improve_02_female:R.string.app_dialog_user_intimacy_info_improve_02_male))
                    .foregroundColor(0xFFFF6685)
                    .absoluteSize(DensityUtils.dpToPxWithContext(getContext(),11),false)
                    .endSegment()
                    .append(getContext().getText(R.string.app_dialog_user_intimacy_info_improve_03))
                    .foregroundColor(0xFF2D2D2D)
                    .absoluteSize(DensityUtils.dpToPxWithContext(getContext(),11),false)
                    .endSegment().build();
        }

        ConfigBean configBean = ConfigManager.getInstance().getCachedApiConfig();
        Log.d("TAG", "亲密度配置: "+configBean.getShowIntimacy());
        // Only a Boolean TRUE shows the intimacy title and column. Null and false both hide them.
        boolean showIntimacy = Boolean.TRUE.equals(configBean.getShowIntimacy());

        View tv_item_title_01 = findViewById(R.id.tv_item_title_01);
        if(tv_item_title_01 != null){
            if (showIntimacy){
                tv_item_title_01.setVisibility(View.VISIBLE);
            }else{
                tv_item_title_01.setVisibility(View.GONE);
            }
        }
        // Rows highlight the current level's row with one color and draw every other row in black.
        // showIntimacy and user are taken at setupWindow time, so later config or self-user
        // changes do not affect the rows.
        levelAdapter = new BaseQuickAdapter<LevelConfigBean.LevelBean, BaseViewHolder>(R.layout.app_item_user_intimatel_info) {
            @Override
            public void convert(BaseViewHolder helper, LevelConfigBean.LevelBean item) {
                // A null current level counts as level 0, so a level-0 row would then be
                // highlighted.
                int currentLevel = intimacyInfo.getCurrentLevel() == null ? 0 : intimacyInfo.getCurrentLevel().getLevel();
                int color = item.getLevel() == currentLevel ? 0xFFFF657D : Color.BLACK;
                helper.setText(R.id.tv_level, StringFormatter.format(getContext().getString(R.string.app_dialog_user_intimacy_info_item_level), item.getLevel(), item.getTitle()));
                helper.setTextColor(R.id.tv_level, color);
                if(showIntimacy){
                    // The threshold is cast to int for display, which drops any fraction.
                    helper.setText(R.id.tv_intimacy, StringFormatter.format(getContext().getString(R.string.app_dialog_user_intimacy_info_item_intimacy), (int) item.getIntimacy()));
                    helper.setTextColor(R.id.tv_intimacy, color);
                }

                // Gender 0 gets the woman text. Any other gender, and a missing self user, get the
                // man text.
                String reward = user != null && user.getGender() == 0 ? item.getWomanDesc() : item.getManDesc();
                if (TextUtils.isEmpty(reward)) {
                    // An empty reward shows as a dash so the column is never blank.
                    reward = "-";
                }
                helper.setText(R.id.tv_reward, reward);
                helper.setTextColor(R.id.tv_reward, color);
            }
        };
        levelsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        levelsList.addItemDecoration(new LinearSpacingDecoration(DensityUtils.dpToPxWithContext(getContext(), 8), 0, 0));
        levelsList.setAdapter(levelAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        updateSelfAvatar(event.getUser());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start begins a new load. Results are delivered on the main thread, and errors are
        // passed to the Logger.
        disposable = MainRepository.getInstance()
                .loadIntimacyProgress(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::clearDisposable)
                .subscribe(this::onIntimacyInfoLoaded,
                        ServiceLocator.get(Logger.class)::error);

        // Avatars come from the caches right away, and the events below refresh them later. The
        // registration is undone in onStop.
        updateSelfAvatar(SelfRepository.getInstance().getSelfUser());
        updateOtherAvatar(UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(userId)).get(0));
        SelfRepository.getInstance().getClient().register(this);
        UserInfoRepository.getInstance().getClient().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        SelfRepository.getInstance().getClient().unregister(this);
        UserInfoRepository.getInstance().getClient().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        for (TUser item : event.getUsers()) {
            if (item.getUserId() == userId) {
                updateOtherAvatar(item);
                break;
            }
        }
    }

    public final void onIntimacyInfoLoaded(LevelProgress intimacyInfo) {
        this.intimacyInfo = intimacyInfo;
        LevelConfigBean.LevelBean currentLevel = intimacyInfo.getCurrentLevel();
        LevelConfigBean.LevelBean nextLevel = intimacyInfo.getNextLevel();
        // With no current level from the server, the last level whose threshold is not above
        // progress is chosen. Example: thresholds 0, 100, 500 and progress 120 choose the 100
        // level. Sorting happens only on API 24+; older devices keep the server's order. The sort
        // reorders the same list the adapter shows.
        if (currentLevel == null && !CollectionUtils.isEmpty(intimacyInfo.getLevels())) {
            List<LevelConfigBean.LevelBean> levels = intimacyInfo.getLevels();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // The walk below stops at the first threshold above progress, so the chosen level
                // depends on the list being ordered by rising threshold.
                levels.sort(Comparator.comparing(LevelConfigBean.LevelBean::getLevel));
            }
            for (LevelConfigBean.LevelBean item : levels) {
                if (intimacyInfo.getProgress() < item.getIntimacy()) {
                    break;
                }
                currentLevel = item;
            }
        }
        // If no level qualifies, for example when progress is below every threshold, the level and
        // progress texts are left unchanged.
        if (currentLevel != null) {
            List<LevelConfigBean.LevelBean> levels = intimacyInfo.getLevels();
            if (nextLevel == null && !CollectionUtils.isEmpty(levels)) {
                // The next level is the first entry, in list order, whose level number is greater
                // than the current one. Example: current level 2 in a list 1, 2, 3 gives level 3.
                for (int i = 0; i < levels.size(); i++) {
                    LevelConfigBean.LevelBean item = levels.get(i);
                    if (currentLevel.getLevel() < item.getLevel()) {
                        // 计算差值.
                        if (intimacyInfo.getBonus() == null) {
                            // A bonus sent by the server is kept. Otherwise it is the next
                            // threshold minus progress, for example 500 − 120 = 380.
                            intimacyInfo.setBonus(item.getIntimacy() - intimacyInfo.getProgress());
                        }
                        nextLevel = item;
                        break;
                    }
                }
            }
            // 当前等级信息.
            levelText.setText(StringFormatter.format("LV%d.%s", currentLevel.getLevel(), currentLevel.getTitle()));
            // The level text gets "LV<level>.<title>"; the intimacy text gets the progress value.
            intimacyText.setText(String.valueOf(intimacyInfo.getProgress()));
        }
        // 升级下一级差额.
        if (nextLevel != null) {
            // The tip is formatted from the bonus, the next level number and its title. Without a
            // next level, the tip keeps its earlier text.
            infoText.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_user_intimacy_info_up_level_tip), intimacyInfo.getBonus(), nextLevel.getLevel(), nextLevel.getTitle()));
        }
        // The adapter receives the same list object, sorted by level above when the current level
        // had to be derived on API 24+.
        levelAdapter.setList(intimacyInfo.getLevels());
    }

    public final void updateOtherAvatar(TUser other) {
        // A null user is ignored and the previous image stays. updateSelfAvatar below works the
        // same way.
        if (other != null) {
            ImageLoader.getInstance().load(getContext(), other.getPortrait(), otherAvatar, null);
        }
    }

    public final void updateSelfAvatar(TUser user) {
        if (user != null) {
            ImageLoader.getInstance().load(getContext(), user.getPortrait(), selfAvatar, null);
        }
    }
}
