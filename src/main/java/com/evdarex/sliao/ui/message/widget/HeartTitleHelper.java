/*
 * Drives a private chat title bar that shows either a plain title with the other user's name or a
 * heart layout with both avatars and an intimacy reading. The helper observes the activity
 * lifecycle. ON_CREATE inflates into parent, binds the cached self user, other user and online
 * state, and registers on both repositories' event clients. ON_RESUME reads the cached score and
 * chooses the layout, ON_PAUSE stops the timer, and ON_DESTROY unregisters. Events and a
 * CountDownTimer whose ticks reread the cached score keep the views current, and each score update
 * is passed to the listener.
 */
package com.evdarex.sliao.ui.message.widget;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;

import bean.StatsBean;
import bean.TimedFlagBean;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import app.user2.UserInfoRepository;
import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.navigation.AppNavigator;

import app.holder.UserInfoMemoryCacheChangedEvent;
import app.holder.UserIntimacyInfoMemoryCacheChangedEvent;
import app.holder.UserOnlineInfoMemoryCacheChangedEvent;
import app.holder.SelfUserInfoChangedEvent;

import app.chat.input.IntimacyGuideStyle;

import app.util.ImageLoader;

public class HeartTitleHelper implements LifecycleObserver {
    public final ComponentActivity activity;
    public final ViewGroup parent;
    public final OnIntimacyChangedListener listener;
    public CountDownTimer timer;
    public LinearLayout heartLayout;
    public LinearLayout normalLayout;
    public ImageView leftAvatar;
    public TextView heartText;
    public ImageView rightAvatar;
    public LinearLayout heartContainer;
    public GifImageView heartGif;
    public TextView normalTitle;
    public TUser selfUser;
    public TUser otherUser;
    public final long userId;
    /**
     * True between startTimer and stopTimer. refreshViewState checks it so that repeated refreshes
     * do not restart the timer.
     */
    public boolean running = false;
    /**
     * Holds the one-time intimacy guide while it is on screen. It is cleared in onDismiss, and the
     * back callback dismisses it through this field.
     */
    public Guide tooltip;
    /**
     * onlineHeart and onlineNormal are the online markers in the two layouts. setOnline always
     * changes them together.
     */
    public View onlineHeart;
    public View onlineNormal;

    public HeartTitleHelper(ComponentActivity activity, long userId, ViewGroup parent, OnIntimacyChangedListener listener) {
        this.activity = activity;
        this.userId = userId;
        this.parent = parent;
        this.listener = listener;
        // A newly added lifecycle observer is sent the events it missed up to the current state,
        // so onCreate still runs if the helper is built after the activity was created.
        activity.getLifecycle().addObserver(this);
    }

    public interface OnIntimacyChangedListener {
        void onIntimacyChanged(HeartTitleHelper helper, double intimacy);
    }

    /**
     * Indexed by intimacy level. updateIntimacyLevel clamps the index to 0..8, so levels above 8
     * reuse the last icon.
     */
    public final int[] intimacyIcons = new int[]{
            R.drawable.app_intimacy_00,
            R.drawable.app_intimacy_01,
            R.drawable.app_intimacy_02,
            R.drawable.app_intimacy_03,
            R.drawable.app_intimacy_04,
            R.drawable.app_intimacy_05,
            R.drawable.app_intimacy_06,
            R.drawable.app_intimacy_07,
            R.drawable.app_intimacy_08
    };

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
        // When a root is given, inflate attaches the layout to parent and returns parent, so the
        // findViewById calls below search all of parent.
        View view = View.inflate(activity, R.layout.app_widget_private_chat_title, parent);
        heartLayout = view.findViewById(R.id.ll_title_heart);
        leftAvatar = heartLayout.findViewById(R.id.iv_avatar_left);
        heartText = heartLayout.findViewById(R.id.tv_heart);
        rightAvatar = heartLayout.findViewById(R.id.iv_avatar_right);
        onlineHeart = heartLayout.findViewById(R.id.vw_online_heart);

        heartContainer = heartLayout.findViewById(R.id.ll_heart);
        heartGif = heartLayout.findViewById(R.id.giv_heart);

        heartContainer.setOnClickListener(this::onIntimacyClick);

        rightAvatar.setOnClickListener(this::openSelfProfile);
        leftAvatar.setOnClickListener(this::openOtherProfile);

        normalLayout = view.findViewById(R.id.ll_title_normal);
        normalTitle = normalLayout.findViewById(R.id.tv_title_normal);
        onlineNormal = normalLayout.findViewById(R.id.vw_online_normal);

        // Both bind calls run refreshViewState. During ON_CREATE the lifecycle is not yet RESUMED,
        // so the plain title shows until onResume.
        bindSelfUser(SelfRepository.getInstance().getSelfUser());
        // The first entry of the cache result is used. A null entry clears the title through
        // bindOtherUser.
        bindOtherUser(UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(userId)).get(0));

        // Online state comes from the first getCachedLevels entry, and a null entry counts as
        // offline.
        TimedFlagBean bean = UserInfoRepository.getInstance().getCachedLevels(Collections.singleton(userId), true).get(0);
        setOnline(bean != null && bean.isEnabled());

        // Registration is what lets the @Subscribe methods below receive events. onDestroy undoes
        // it.
        SelfRepository.getInstance().getClient().register(this);
        UserInfoRepository.getInstance().getClient().register(this);
    }

    public void onIntimacyClick(View view) {
        showIntimacyDialog();
    }

    public void openSelfProfile(View view) {
        SelfInfo.SelfInfoData selfInfoData = SelfRepository.getInstance().getSelfInfo();
        if (selfInfoData != null) {
            AppNavigator.getInstance().openUserHome(activity, selfInfoData.getUserId());
        }
    }

    public void openOtherProfile(View view) {
        AppNavigator.getInstance().openUserHome(activity, userId);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        SelfRepository.getInstance().getClient().unregister(this);
        UserInfoRepository.getInstance().getClient().unregister(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause() {
        stopTimer();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        // A missing cached entry is shown as 0.
        StatsBean statsBean = UserInfoRepository.getInstance().getCachedFollowStates(Collections.singleton(userId), true).get(0);
        updateIntimacy(statsBean == null ? 0 : statsBean.getScore());

        // Runs while the lifecycle reports RESUMED, so this is where the heart layout can first
        // appear. The bind calls made during onCreate could only show the plain title.
        refreshViewState();
    }

    public final void refreshViewState() {
        // 切换样式
        if (selfUser == null || otherUser == null || selfUser.getUserId() == otherUser.getUserId() || selfUser.getGender() == otherUser.getGender() || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            heartLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            stopTimer();
        } else {
            heartLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);

            // Each bind and event calls this method, so without the running check every refresh
            // would restart the timer.
            if (!running) {
                startTimer();
            }
            // The guide is marked as shown as soon as the listener is added, before it appears.
            // Later refreshes therefore never queue a second guide, even if no layout pass has run
            // yet.
            if (!MainRepository.getInstance().isIntimacyGuideShown()) {
                heartContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the guide is built only on the
                        // first layout pass.
                        heartContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // While the guide is open, back dismisses it instead of going through the
                        // activity's other back handling. onDismiss removes this callback again.
                        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                tooltip.dismiss();
                            }
                        };
                        activity.getOnBackPressedDispatcher().addCallback(callback);
                        tooltip = new GuideBuilder()
                                .setTargetView(heartContainer)
                                .setAlpha(168)
                                .setHighTargetGraphStyle(1)
                                .addComponent(new IntimacyGuideStyle(activity))
                                .setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                                    @Override
                                    public void onShown() {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        tooltip = null;
                                        callback.remove();
                                    }
                                })
                                .createGuide();
                        tooltip.show(activity);
                    }
                });
                MainRepository.getInstance().markIntimacyGuideShown();
            }
        }
    }

    public final void showIntimacyDialog() {
        new UserIntimacyInfoDialog(activity, userId).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        bindSelfUser(event.getUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        // Only the first user in the event with the chat's id is bound, and the rest are ignored.
        for (TUser item : event.getUsers()) {
            if (item.getUserId() == userId) {
                bindOtherUser(item);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserIntimacyInfoMemoryCacheChanged(UserIntimacyInfoMemoryCacheChangedEvent event) {
        for (StatsBean item : event.getIntimacyInfos()) {
            // Intimacy entries are matched to this chat by getUserId. Only the first match is
            // applied.
            if (item.getUserId() == userId) {
                updateIntimacy(item.getScore());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserOnlineInfoMemoryCacheChanged(UserOnlineInfoMemoryCacheChangedEvent event) {
        for (TimedFlagBean item : event.getOnlineInfos()) {
            // Entries are matched when getStartTime equals the chat's userId. The first match sets
            // both online markers.
            if (item.getStartTime() == userId) {
                setOnline(item.isEnabled());
                break;
            }
        }
    }

    /**
     * Any existing timer is cancelled first, then the single CountDownTimer is created on first
     * use and reused after that. It is built with a Long.MAX_VALUE duration and a 10-second
     * interval, and each onTick rereads the cached score, treating a missing entry as 0.
     */
    public final void startTimer() {
        stopTimer();
        if (timer == null) {
            timer = new CountDownTimer(Long.MAX_VALUE, 10 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    StatsBean statsBean = UserInfoRepository.getInstance().getCachedFollowStates(Collections.singleton(userId), true).get(0);
                    updateIntimacy(statsBean == null ? 0 : statsBean.getScore());
                }

                @Override
                public void onFinish() {

                }
            };
        }
        timer.start();
        running = true;
    }

    /**
     * running is cleared even when no timer exists. The instance is kept, so startTimer restarts
     * the same timer.
     */
    public final void stopTimer() {
        CountDownTimer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        running = false;
    }

    public final void setOnline(boolean online) {
        onlineHeart.setVisibility(online ? View.VISIBLE : View.GONE);
        onlineNormal.setVisibility(online ? View.VISIBLE : View.GONE);
    }

    /**
     * A null user clears the title but leaves the last avatar image in place. In either case the
     * layout choice is made again.
     */
    public final void bindOtherUser(TUser otherUser) {
        this.otherUser = otherUser;
        if (otherUser == null) {
            normalTitle.setText("");
        } else {
            ImageLoader.getInstance().load(activity, otherUser.getPortrait(), leftAvatar, null);
            normalTitle.setText(otherUser.getShowName());
        }
        refreshViewState();
    }

    public final void bindSelfUser(TUser selfUser) {
        // A null self user keeps the previous avatar, and refreshViewState then falls back to the
        // plain title.
        this.selfUser = selfUser;
        if (selfUser != null) {
            ImageLoader.getInstance().load(activity, selfUser.getPortrait(), rightAvatar, null);
        }
        refreshViewState();
    }

    public final void updateIntimacy(double intimacy) {
        // Uses the level config held by MainRepository. Without one, only the text and the
        // listener are updated.
        updateIntimacyLevel(intimacy, MainRepository.getInstance().getLevelConfig());
    }

    @SuppressLint("SetTextI18n")
    public final void updateIntimacyLevel(double intimacy, LevelConfigBean levelConfig) {
        if (levelConfig != null) {
            LevelConfigBean.LevelBean level = levelConfig.getLevelByIntimacy(intimacy);
            // Examples: level 11 is clamped to icon 8, a negative level to icon 0, and a null
            // level uses icon 0.
            int index = level == null ? 0 : level.getLevel();
            index = Math.max(index, 0);
            index = Math.min(index, intimacyIcons.length - 1);
            heartGif.setImageResource(intimacyIcons[index]);
        }
        // The raw double is concatenated, so 12.0 is shown as "12.0°C".
        heartText.setText(intimacy + "°C");
        // The listener hears every update, including those from onResume and timer ticks, even
        // when the value has not changed.
        if (listener != null) {
            listener.onIntimacyChanged(this, intimacy);
        }
    }
}
