/*
 * Lets the signed-in user view and edit their profile on one screen. refreshUser loads the user,
 * their extended info and their video state together and hands them to bindUserInfo, which fills
 * every row through setInfoText and triggers a separate voice-clip lookup. Each tapped row goes
 * through onThrottleClick to a navigator screen, a picker or a RadioListDialog; saves go through
 * SelfRepository and usually end in another refreshUser. The userEdited and skipResume flags are
 * shared across these flows, and the task labels from TaskManager decide whether leaving closes
 * the screen or first shows a reminder dialog. A lazily created MediaPlayer and a CountDownTimer
 * play the voice clip and move its seek bar.
 */
package com.evdarex.sliao.ui.mine;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import io.github.florent37.shapeofview.shapes.CircleView;
import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.MyBean;
import com.evdarex.sliao.ui.user.util.FlowLayoutManager;
import com.evdarex.sliao.ui.widget.ChildClickableLinearLayout;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.ui.widget.GenderPopupWindow;
import com.evdarex.sliao.util.TimeUtils;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.media.MediaSourceProvider;

import app.model.RegionOption;

import app.time.DateFormatter;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ThrottleClickListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.common.DicUtils;
import app.task.CompletableTask;
import app.task.TaskManager;

import app.dialog.ConfirmDialog;
import app.dialog.RadioListDialog;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;
import app.user2.UserInfoRepository;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.ShopManager;

import dialog.PhotoSourceDialog;

import app.model2.DicSelections;
import app.model2.NamePair;

import app.holder.UserInfoTasksChangedEvent;

import app.navigation.AppNavigator;

import app.inject.ServiceLocator;

import permission.PermissionHelper;

import result.ApiResult;

import app.api.StartStopCallback;
import app.api.Logger;

import app.upload.MediaFile;

import util.CommonUtil;

import app.ui.SpaceItemDecoration;

/**
 * Serves as the click listener for every row, the callback for RadioListDialog choices and the
 * listener for the task reminder ConfirmDialog.
 */
public class EditInformationActivity extends BaseActivity implements ThrottleClickListener, RadioListDialog.OnOptionSelectedListener, ConfirmDialog.ConfirmDialogListener {
    private CustomActionBar actionBar;
    private ImageView ivPortrait;
    private TextView tvNickname;
    private TextView tvGender;
    private TextView tvBirthday;
    private TextView tvInnerMonologue;
    private LinearLayout llNickname;
    private LinearLayout llBirthday;
    private LinearLayout llInnerMonologue;
    private ConstraintLayout clPersonalityVideo;
    private TextView tvVideoTip;
    private CircleView ccvVideoCover;
    private ImageView ivVideoCover;
    private ConstraintLayout clVoiceIdentify;
    private SeekBar sbProgress;
    private TextView tvVoiceIdentify;
    private ImageView ivEdPlay;
    private ImageView ivResetRecord;
    private View gpVoice;
    private View gpVoiceEmpty;
    private LinearLayout llHometown;
    private TextView tvHometown;
    private TextView tvRegion;
    private LinearLayout llOccupation;
    private TextView tvOccupation;
    private LinearLayout llHeight;
    private TextView tvHeight;
    private LinearLayout llWeight;
    private TextView tvWeight;
    private LinearLayout llBody;
    private TextView tvBody;
    private TextView tvMyBody;
    private LinearLayout llCharmPart;
    private TextView tvCharmPart;
    private LinearLayout llYearIncome;
    private TextView tvYearIncome;
    private LinearLayout llEducation;
    private TextView tvEducation;
    private LinearLayout llEmotionState;
    private TextView tvEmotionState;
    private LinearLayout llHeartBeatType;
    private TextView tvHeartBeatType;
    private ChildClickableLinearLayout llPersonalitySign;
    private RecyclerView signRecyclerView;
    private TextView tvPersonalitySign;
    private LinearLayout llLiveSituation;
    private TextView tvLiveSituation;
    private LinearLayout llTrialMarriage;
    private TextView tvTrialMarriage;
    private LinearLayout llAcceptAppointment;
    private TextView tvAcceptAppointment;
    private LinearLayout llHaveResidence;
    private TextView tvHaveResidence;
    private LinearLayout llHaveCar;
    private TextView tvHaveCar;
    private LinearLayout llHaveDrink;
    private TextView tvHaveDrink;
    private LinearLayout llHaveSmoking;
    private TextView tvHaveSmoking;
    private TextView tvVoiceTask, tvVideoTask, tvMonologueTask, tvBaseTask, tvMoreInfoTask, tvUserPersonalityTask, tvUserAvatarTask;


    /**
     * Built on the first hometown tap by showHometownPicker and reused afterwards, so the province
     * and city lists are loaded only once per activity.
     */
    private OptionsPickerView<RegionOption> regionPicker;
    /**
     * Moves the seek bar while audio plays; cancelProgressTimer sets it back to null so that a new
     * timer can replace it.
     */
    private CountDownTimer progressTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Records whether the user asked for playback. It can be true while the player is still
     * preparing, and onPlayerPrepared then starts the audio.
     */
    private boolean playing;
    /**
     * Set only by onPlayerPrepared and cleared on a player error. Until it is true, togglePlayback
     * changes only the flag and the icon and leaves start or pause to later.
     */
    private boolean playerPrepared;
    /**
     * Null until onVoiceInfoLoaded runs. The play button returns early while it is null, because
     * togglePlayback and the timer both read its URL and duration.
     */
    private InfoBean.UserBean voiceUser;
    /**
     * Assigned only when bindUserInfo sees gender 0. The video-row click returns early while it is
     * null.
     */
    private MyBean videoInfo;
    /**
     * The last user passed to bindUserInfo. The video-row click reads its real-person flag.
     */
    private TUser user;

    /**
     * Created on first use by showRealPersonDialog and shown again on later calls instead of being
     * rebuilt.
     */
    private CommonWhiteDialog realPersonDialog;
    private BaseQuickAdapter<NamePair, BaseViewHolder> signAdapter;
    private String selectedProvince, selectedCity;
    /**
     * Returned to the caller as the "userEdit" boolean extra when the user leaves. Any edit flow
     * sets it to true, and nothing resets it.
     */
    private boolean userEdited = false;
    /**
     * Lets the single onResume after the avatar chooser skip its refresh. The flag clears itself
     * there.
     */
    private boolean skipResume = false;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_edit_information;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    /**
     * Calls releaseActivity for this activity on the shared MediaSourceProvider before any views
     * exist. selectMediaFor later gets a media source from the same provider through
     * sourceForActivity.
     */
    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    /**
     * Binds every view by id and points every clickable row at this activity. onThrottleClick then
     * branches on the clicked view's id.
     */
    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);

        actionBar = findViewById(R.id.actionbar);
        ivPortrait = findViewById(R.id.iv_portrait);
        tvNickname = findViewById(R.id.tv_nickname);
        tvGender = findViewById(R.id.tv_gender);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvInnerMonologue = findViewById(R.id.tv_inner_monologue);
        llNickname = findViewById(R.id.ll_nickname);
        llBirthday = findViewById(R.id.ll_birthday);
        llInnerMonologue = findViewById(R.id.ll_inner_monologue);
        clPersonalityVideo = findViewById(R.id.cl_personality_video);
        tvVideoTip = findViewById(R.id.tv_video_tip);
        ccvVideoCover = findViewById(R.id.ccv_video_cover);
        ivVideoCover = findViewById(R.id.iv_video_cover);
        clVoiceIdentify = findViewById(R.id.cl_voice_identify);
        sbProgress = findViewById(R.id.sb_progress);
        tvVoiceIdentify = findViewById(R.id.tv_voice_identify);
        ivEdPlay = findViewById(R.id.iv_ed_play);
        ivResetRecord = findViewById(R.id.iv_reset_record);
        gpVoice = findViewById(R.id.gp_voice);
        gpVoiceEmpty = findViewById(R.id.gp_voice_empty);
        llHometown = findViewById(R.id.ll_hometown);
        tvHometown = findViewById(R.id.tv_hometown);
        tvRegion = findViewById(R.id.tv_region);
        llOccupation = findViewById(R.id.ll_occupation);
        tvOccupation = findViewById(R.id.tv_occupation);
        llHeight = findViewById(R.id.ll_height);
        tvHeight = findViewById(R.id.tv_height);
        llWeight = findViewById(R.id.ll_weight);
        tvWeight = findViewById(R.id.tv_weight);
        llBody = findViewById(R.id.ll_body);
        tvBody = findViewById(R.id.tv_body);
        tvMyBody = findViewById(R.id.tv_my_body);
        llCharmPart = findViewById(R.id.ll_charm_part);
        tvCharmPart = findViewById(R.id.tv_charm_part);
        llYearIncome = findViewById(R.id.ll_year_income);
        tvYearIncome = findViewById(R.id.tv_year_income);
        llEducation = findViewById(R.id.ll_education);
        tvEducation = findViewById(R.id.tv_education);
        llEmotionState = findViewById(R.id.ll_emotion_state);
        tvEmotionState = findViewById(R.id.tv_emotion_state);
        llHeartBeatType = findViewById(R.id.ll_heart_beat_type);
        tvHeartBeatType = findViewById(R.id.tv_heart_beat_type);
        llPersonalitySign = findViewById(R.id.ll_personality_sign);
        signRecyclerView = findViewById(R.id.rv_personality_sign);
        tvPersonalitySign = findViewById(R.id.tv_personality_sign);
        llLiveSituation = findViewById(R.id.ll_live_situation);
        tvLiveSituation = findViewById(R.id.tv_live_situation);
        llTrialMarriage = findViewById(R.id.ll_trial_marriage);
        tvTrialMarriage = findViewById(R.id.tv_trial_marriage);
        llAcceptAppointment = findViewById(R.id.ll_accept_appointment);
        tvAcceptAppointment = findViewById(R.id.tv_accept_appointment);
        llHaveResidence = findViewById(R.id.ll_have_residence);
        tvHaveResidence = findViewById(R.id.tv_have_residence);
        llHaveCar = findViewById(R.id.ll_have_car);
        tvHaveCar = findViewById(R.id.tv_have_car);
        llHaveDrink = findViewById(R.id.ll_have_drink);
        tvHaveDrink = findViewById(R.id.tv_have_drink);
        llHaveSmoking = findViewById(R.id.ll_have_smoking);
        tvHaveSmoking = findViewById(R.id.tv_have_smoking);
        tvVoiceTask = findViewById(R.id.tv_voice_task);
        tvVideoTask = findViewById(R.id.tv_video_task);
        tvMonologueTask = findViewById(R.id.tv_monologue_task);
        tvBaseTask = findViewById(R.id.tv_base_task);
        tvMoreInfoTask = findViewById(R.id.tv_more_info_task);
        tvUserPersonalityTask = findViewById(R.id.tv_user_personality_task);
        tvUserAvatarTask = findViewById(R.id.tv_user_avatar_task);

        ivPortrait.setOnClickListener(this);
        llNickname.setOnClickListener(this);
        llBirthday.setOnClickListener(this);
        llInnerMonologue.setOnClickListener(this);
        ivResetRecord.setOnClickListener(this);
        ivEdPlay.setOnClickListener(this);
        llHometown.setOnClickListener(this);
        llOccupation.setOnClickListener(this);
        llHeight.setOnClickListener(this);
        llWeight.setOnClickListener(this);
        llBody.setOnClickListener(this);
        llCharmPart.setOnClickListener(this);
        llYearIncome.setOnClickListener(this);
        llEducation.setOnClickListener(this);
        llEmotionState.setOnClickListener(this);
        llHeartBeatType.setOnClickListener(this);
        llPersonalitySign.setOnClickListener(this);
        llLiveSituation.setOnClickListener(this);
        llTrialMarriage.setOnClickListener(this);
        llAcceptAppointment.setOnClickListener(this);
        llHaveResidence.setOnClickListener(this);
        llHaveCar.setOnClickListener(this);
        llHaveDrink.setOnClickListener(this);
        llHaveSmoking.setOnClickListener(this);
        clPersonalityVideo.setOnClickListener(this);
        clVoiceIdentify.setOnClickListener(this);

        // ActionBar
        actionBar.setStyle(getString(R.string.app_mine_edit_info_title));
        actionBar.setStyleColor(getResources().getColor(R.color.white));
        actionBar.setBackClickListener(this::onBackClick);

        llPersonalitySign.setChildClickable(false);
        // Each NamePair holds the tag text in its first value and an optional colour string in its
        // second. When a colour is present, the chip gets a 1dp outline with a 25dp corner radius
        // and text in that same colour. Color.parseColor throws IllegalArgumentException for a
        // string it cannot parse. Items without a colour keep the item layout's own style.
        signAdapter = new BaseQuickAdapter<NamePair, BaseViewHolder>(R.layout.app_item_user_edit_sign_txt) {
            @Override
            public void convert(BaseViewHolder helper, NamePair item) {
                TextView tv = helper.getView(R.id.tv_user_sign);
                tv.setText(item.getFirst());
                if (item.getSecond() != null) {
                    GradientDrawable gd = new GradientDrawable();
                    gd.setStroke(DensityUtils.dpToPx(1.0F), Color.parseColor(item.getSecond()));
                    gd.setCornerRadius(DensityUtils.dpToPx(25.0F));
                    tv.setBackground(gd);
                    tv.setTextColor(Color.parseColor(item.getSecond()));
                }
            }
        };
        // The flow layout wraps the tag chips across lines, and the decoration puts 8dp of space
        // around each chip.
        signRecyclerView.setLayoutManager(new FlowLayoutManager());
        signRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(8.0F)));
        signRecyclerView.setAdapter(signAdapter);

        // Takes the initial task state from the TaskManager snapshot. Later changes arrive through
        // onMoLiaoUserInfoTasksChanged.
        updateTasks(TaskManager.getInstance().getCompletableTasks());

        // Registers this activity for @Subscribe events on the repository's bus client.
        // onViewDestroyed unregisters it, and the two calls must stay paired.
        MainRepository.getInstance().getClient().register(this);
    }

    /**
     * Delivered on the main thread because updateTasks changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoUserInfoTasksChanged(UserInfoTasksChangedEvent event) {
        updateTasks(event.getTasks());
    }

    /**
     * Hides all seven task labels first, so any task type missing from the list stays hidden. Each
     * listed type code maps to exactly one label, and that label shows the task title only while
     * the task is not completed. Unknown codes are ignored. If a code appears twice, the later
     * entry wins. For example, a list holding type 16 (incomplete) and type 30 (completed) leaves
     * only tvVoiceTask visible. exitOrShowTasks later reads these visibilities.
     */
    public final void updateTasks(List<CompletableTask> taskItems) {
        tvVoiceTask.setVisibility(View.GONE);
        tvMonologueTask.setVisibility(View.GONE);
        tvBaseTask.setVisibility(View.GONE);
        tvMoreInfoTask.setVisibility(View.GONE);
        tvUserAvatarTask.setVisibility(View.GONE);
        tvUserPersonalityTask.setVisibility(View.GONE);
        tvVideoTask.setVisibility(View.GONE);
        for (CompletableTask item : taskItems) {
            switch (item.getType()) {
                case 16:
                    tvVoiceTask.setText(item.getTitle());
                    tvVoiceTask.setVisibility(item.isCompleted() ? View.GONE : View.VISIBLE);
                    break;
                case 18:
                    tvMonologueTask.setText(item.getTitle());
                    tvMonologueTask.setVisibility(item.isCompleted() ? View.GONE : View.VISIBLE);
                    break;
                case 19:
                    tvBaseTask.setText(item.getTitle());
                    tvBaseTask.setVisibility(item.isCompleted() ? View.GONE : View.VISIBLE);
                    break;
                case 20:
                    tvMoreInfoTask.setText(item.getTitle());
                    tvMoreInfoTask.setVisibility(item.isCompleted() ? View.GONE : View.VISIBLE);
                    break;
                case 34:
                    tvUserPersonalityTask.setText(item.getTitle());
                    tvUserPersonalityTask.setVisibility(item.isCompleted() ? View.GONE : View.VISIBLE);
                    break;
                case 30:
                    tvUserAvatarTask.setText(item.getTitle());
                    tvUserAvatarTask.setVisibility(item.isCompleted() ? View.GONE : View.VISIBLE);
                    break;
                case 36:
                    tvVideoTask.setText(item.getTitle());
                    tvVideoTask.setVisibility(item.isCompleted() ? View.GONE : View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Reloads the profile on every return to the screen, which picks up edits made in the
     * navigator screens. The exception is the single resume right after the avatar chooser, when
     * skipResume is true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (skipResume) {
            skipResume = false;
        } else {
            refreshUser();
        }
    }

    /**
     * Pauses the voice clip when the screen stops. togglePlayback also cancels the progress timer
     * and resets the play icon.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playing) {
            togglePlayback();
        }
    }

    /**
     * Both the action-bar back button and the system back key set the same result before deciding
     * whether to leave. The result is set even when the reminder dialog appears instead.
     */
    private void onBackClick(View v) {
        Intent i = new Intent();
        i.putExtra("userEdit", userEdited);
        setResult(RESULT_OK, i);
        exitOrShowTasks();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("userEdit", userEdited);
        setResult(RESULT_OK, i);
        exitOrShowTasks();
    }

    /**
     * The activity closes only when every task label is GONE. Otherwise the reminder dialog opens:
     * its cancel button finishes the activity through onCancel, and its confirm button leaves the
     * user on the screen.
     */
    public final void exitOrShowTasks() {
        // 规则：如果红点都隐藏，弹窗不存在
        if (tvVoiceTask.getVisibility() == View.GONE &&
                tvMonologueTask.getVisibility() == View.GONE &&
                tvBaseTask.getVisibility() == View.GONE &&
                tvMoreInfoTask.getVisibility() == View.GONE &&
                tvUserAvatarTask.getVisibility() == View.GONE &&
                tvUserPersonalityTask.getVisibility() == View.GONE &&
                tvVideoTask.getVisibility() == View.GONE) {
            finish();
        } else {
            showTaskDialog();
        }
    }

    /**
     * Returns without doing anything when no cached self user exists. Single.zip waits for all
     * three requests, so bindUserInfo runs only when the fresh user, the extended info and the
     * video state are all available. If any of the three fails, the failure goes to Logger.error
     * and no binding happens. The subscription is disposed at ON_DESTROY.
     */
    public final void refreshUser() {
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self == null) {
            return;
        }

        Single
                .zip(
                        SelfRepository.getInstance().fetchSelfUser(),
                        UserInfoRepository.getInstance().loadExtendInfos(Collections.singletonList(self.getUserId())),
                        MainRepository.getInstance().loadMyVideos(),
                        EditInformationActivity::packUserData
                )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onUserDataLoaded, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Looks up the voice clip for one user id. AutoDispose without an explicit event ends the
     * subscription at the lifecycle event that matches the current one, for example ON_PAUSE when
     * subscribed while resumed.
     */
    public final void loadVoiceInfo(TUser user) {
        ShopManager
                .getInstance()
                .getUserInfos(Collections.singletonList(user.getUserId()))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onVoiceInfoLoaded, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Packs the three zip results into an array in a fixed order: user, extend-info list, video
     * bean. onUserDataLoaded reads them back by these exact indexes.
     */
    public static Object[] packUserData(TUser user, List<TUserExtendInfo> extendInfos, MyBean myBean) throws Exception {
        return new Object[]{user, extendInfos, myBean};
    }

    /**
     * Uses only the first user in the response, so the response must hold at least one. A
     * non-empty URL shows the player group, sets the label to the full duration and sets the seek
     * bar to run from 0 up to that duration. The timer adds 1000 per second, so the duration is
     * treated as milliseconds. An empty URL shows the empty-state group, and a click on the voice
     * row then opens recording.
     */
    private void onVoiceInfoLoaded(InfoBean infoBean) throws Exception {
        voiceUser = Arrays.asList(infoBean.getUsers()).get(0);
        if (!TextUtils.isEmpty(voiceUser.getUrl())) {
            tvVoiceIdentify.setText(TimeUtils.formatDuration(voiceUser.getDuration()));
            sbProgress.setMax(voiceUser.getDuration());
            sbProgress.setProgress(0);
            gpVoiceEmpty.setVisibility(View.GONE);
            gpVoice.setVisibility(View.VISIBLE);
        } else {
            gpVoiceEmpty.setVisibility(View.VISIBLE);
            gpVoice.setVisibility(View.GONE);
        }
    }

    /**
     * Casts the zip array back to its three types in the order used by packUserData. Only the
     * first extend-info entry is used, so the list must not be empty.
     */
    private void onUserDataLoaded(Object[] objects) throws Exception {
        TUser user = (TUser) objects[0];
        List<TUserExtendInfo> extendInfos = (List<TUserExtendInfo>) objects[1];
        TUserExtendInfo extendInfo = extendInfos.get(0);
        MyBean myBean = (MyBean) objects[2];

        bindUserInfo(user, extendInfo, myBean);
    }

    /**
     * Only gender 0 shows the video row. Video states 0 and 3 show the tip text as laid out, state
     * 1 shows the auditing text, state 2 hides the tip and loads a frame of the video URL as the
     * cover, and any other state leaves both views as they were. onThrottleClick branches on these
     * same state values. Each bind also starts a new voice lookup.
     */
    public final void bindUserInfo(TUser user, TUserExtendInfo info, MyBean myBean) {
        this.user = user;

        if (user.getGender() == 0) {
            clPersonalityVideo.setVisibility(View.VISIBLE);
            videoInfo = myBean;

            switch (myBean.getState()) {
                case 0:
                    tvVideoTip.setVisibility(View.VISIBLE);
                    ccvVideoCover.setVisibility(View.GONE);
                    break;
                case 1:
                    tvVideoTip.setVisibility(View.VISIBLE);
                    ccvVideoCover.setVisibility(View.GONE);
                    tvVideoTip.setText(R.string.app_common_auditing);
                    break;
                case 2:
                    tvVideoTip.setVisibility(View.GONE);
                    ccvVideoCover.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadVideoFrame(this, myBean.getVideo().getUrl(), ivVideoCover, 0, null);
                    break;
                case 3:
                    tvVideoTip.setVisibility(View.VISIBLE);
                    ccvVideoCover.setVisibility(View.GONE);
                    break;
            }
        } else {
            clPersonalityVideo.setVisibility(View.GONE);
        }

        loadVoiceInfo(user);

        ImageLoader.getInstance().load(this, user.getPortrait(), ivPortrait, null);
        // Gender 0 and 1 choose both the gender text and the tvMyBody label. Any other value shows
        // the placeholder and leaves tvMyBody unchanged.
        if (user.getGender() == 0) {
            tvMyBody.setText(R.string.app_mine_edit_info_heart_my_beat_type);
            setInfoText(getString(R.string.app_common_female), tvGender);

        } else if (user.getGender() == 1) {
            tvMyBody.setText(R.string.app_mine_edit_info_heart_beat_type);
            setInfoText(getString(R.string.app_common_male), tvGender);
        } else {
            setInfoText(null, tvGender);
        }
        setInfoText(user.getNickName(), tvNickname);
        // The monologue and birthday rows are written only when a value exists. When the value is
        // missing, the TextView keeps whatever it held before.
        if (!TextUtils.isEmpty(user.getSign())) {
            setInfoText(user.getSign(), tvInnerMonologue);
        }
        if (user.getBirthday() != null) {
            setInfoText(DateFormatter.formatBirthday(user.getBirthday(), getString(R.string.app_common_date_format)), tvBirthday);
        }
        setInfoText(user.getJob(), tvOccupation);
        // A null extend info becomes an empty string, and setInfoText shows that as the
        // placeholder.
        setInfoText(info == null ? "" : info.getCity(), tvRegion);
        setInfoText(info == null ? "" : info.getHometown(), tvHometown);

        if (info != null) {
            // Builds the dictionary selections from the stored attributes. Each non-null selection
            // writes its name into the row used on its line. A null selection leaves its row
            // unchanged, so a row shows a value only when its selection exists.
            final DicSelections dicSelections = DicUtils.buildDicSet(info.getAttributes());
            if (dicSelections != null) {
                if (dicSelections.getGenderDic() != null) {
                    setInfoText(dicSelections.getGenderDic().getName(), tvHeight);
                }
                if (dicSelections.getRegionDic() != null) {
                    setInfoText(dicSelections.getRegionDic().getName(), tvWeight);
                }
                if (dicSelections.getCareerDic() != null) {
                    setInfoText(dicSelections.getCareerDic().getName(), tvBody);
                }
                if (dicSelections.getHeightDic() != null) {
                    setInfoText(dicSelections.getHeightDic().getName(), tvCharmPart);
                }
                if (dicSelections.getIncomeDic() != null) {
                    setInfoText(dicSelections.getIncomeDic().getName(), tvYearIncome);
                }
                if (dicSelections.getEducationDic() != null) {
                    setInfoText(dicSelections.getEducationDic().getName(), tvEducation);
                }
                if (dicSelections.getZodiacDic() != null) {
                    setInfoText(dicSelections.getZodiacDic().getName(), tvEmotionState);
                }
                if (dicSelections.getSmokeDic() != null) {
                    setInfoText(dicSelections.getSmokeDic().getName(), tvHeartBeatType);
                }
                if (dicSelections.getHobbyDic() != null) {
                    setInfoText(dicSelections.getHobbyDic().getName(), tvLiveSituation);
                }
                if (dicSelections.getEthnicDic() != null) {
                    setInfoText(dicSelections.getEthnicDic().getName(), tvTrialMarriage);
                }
                if (dicSelections.getMarriageDic() != null) {
                    setInfoText(dicSelections.getMarriageDic().getName(), tvAcceptAppointment);
                }
                if (dicSelections.getEmotionDic() != null) {
                    setInfoText(dicSelections.getEmotionDic().getName(), tvHaveResidence);
                }
                if (dicSelections.getLanguageDic() != null) {
                    setInfoText(dicSelections.getLanguageDic().getName(), tvHaveCar);
                }
                if (dicSelections.getPetDic() != null) {
                    setInfoText(dicSelections.getPetDic().getName(), tvHaveDrink);
                }
                if (dicSelections.getDrinkDic() != null) {
                    setInfoText(dicSelections.getDrinkDic().getName(), tvHaveSmoking);
                }
            }
        }

        //个性签名
        if (info == null || info.getTags() == null || info.getTags().isEmpty()) {
            tvPersonalitySign.setVisibility(View.VISIBLE);
            signRecyclerView.setVisibility(View.GONE);
            signAdapter.setList(new ArrayList<>());
        } else {
            signAdapter.setList(DicUtils.buildItemList(info.getTags()));
            tvPersonalitySign.setVisibility(View.GONE);
            signRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null and empty strings show the shared "not set" string in one colour, while real values
     * show in white. For example, setInfoText("", tvRegion) shows the app_mine_edit_info_txt_null
     * text instead of a blank row. Every profile row goes through this method, so all rows share
     * the same placeholder rule.
     */
    public final void setInfoText(String str, TextView tv) {
        tv.setText(TextUtils.isEmpty(str) ? getString(R.string.app_mine_edit_info_txt_null) : str);
        tv.setTextColor(Color.parseColor(TextUtils.isEmpty(str) ? "#C6F432" : "#ffffff"));
    }

    /**
     * Rows that open another screen set userEdited as soon as the screen opens, whether or not
     * anything is saved there. Rows that open the selection dialog leave the flag to
     * onOptionSelected.
     */
    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_portrait) {
            // Set before the chooser opens so that the resume after returning skips one refresh.
            skipResume = true;
            showAvatarOptions();
        } else if (id == R.id.iv_reset_record) {
            AppNavigator.getInstance().toVoiceIdentify(this);
            userEdited = true;
        } else if (id == R.id.cl_voice_identify) {
            if (voiceUser == null || TextUtils.isEmpty(voiceUser.getUrl())) {
                AppNavigator.getInstance().toVoiceIdentify(this);
                userEdited = true;
            }
        } else if (id == R.id.iv_ed_play) {
            if (voiceUser == null) {
                return;
            }
            togglePlayback();
        } else if (id == R.id.ll_nickname) {
            // The first int tells the shared edit screen which field it edits: 0 for the nickname,
            // 1 for the monologue, 2 for the occupation. Each call passes a title and the text
            // currently shown.
            AppNavigator.getInstance().toModifyCommonInfo(this, 0, getString(R.string.app_mine_modify_nickname_title), tvNickname.getText().toString());
            userEdited = true;
        } else if (id == R.id.ll_gender) {
            GenderPopupWindow popupWindow = new GenderPopupWindow(this);
            // The popup calls back with the tapped view, and onGenderSelected maps that view to a
            // gender code.
            popupWindow.setOnGenderClickListener((clickedView) -> onGenderSelected(popupWindow, clickedView));
            popupWindow.showPopupWindow();
            userEdited = true;
        } else if (id == R.id.ll_birthday) {
            // Dates are limited to today or earlier, with no lower bound. The initial date is
            // parsed from the birthday shown, or from a fallback string resource when nothing is
            // shown. The chosen date is saved through onBirthdayPicked.
            TimePickerView birthPicker = new TimePickerBuilder(EditInformationActivity.this, (date, clickedView) -> {
                onBirthdayPicked(date, clickedView);
            })
                    .setRangDate(null, Calendar.getInstance())
                    .build();
            birthPicker.setDate(TimeUtils.parseDateToCalendar(TextUtils.isEmpty(tvBirthday.getText().toString()) ? getString(R.string.app_login_set_sex_set_your_start_data) : tvBirthday.getText().toString()));
            birthPicker.show();
            userEdited = true;
        } else if (id == R.id.ll_inner_monologue) {
            AppNavigator.getInstance().toModifyCommonInfo(this, 1,
                    getString(R.string.app_mine_modify_sign_title_1),
                    !TextUtils.isEmpty(tvInnerMonologue.getText()) ? tvInnerMonologue.getText().toString() : null);
            userEdited = true;
        } else if (id == R.id.ll_hometown) {
            // The first tap builds and shows the picker. Later taps show the same instance again.
            if (regionPicker == null) {
                showHometownPicker();
            } else {
                regionPicker.show();
            }
        } else if (id == R.id.ll_occupation) {
            AppNavigator.getInstance().toModifyCommonInfo(this, 2,
                    getString(R.string.app_mine_modify_occupation_title),
                    !TextUtils.isEmpty(tvOccupation.getText()) ? tvOccupation.getText().toString() : null);
            userEdited = true;
        } else if (id == R.id.ll_height) {
            // Each selection row sends its own type code and its current text to the dialog.
            // onOptionSelected maps the same code back to the same row; for example, ll_body sends
            // 14, and case 14 writes tvBody.
            showSelectDialog(0, tvHeight.getText().toString());
        } else if (id == R.id.ll_weight) {
            showSelectDialog(1, tvWeight.getText().toString());
        } else if (id == R.id.ll_body) {
            showSelectDialog(14, tvBody.getText().toString());
        } else if (id == R.id.ll_charm_part) {
            showSelectDialog(2, tvCharmPart.getText().toString());
        } else if (id == R.id.ll_year_income) {
            showSelectDialog(3, tvYearIncome.getText().toString());
        } else if (id == R.id.ll_education) {
            showSelectDialog(4, tvEducation.getText().toString());
        } else if (id == R.id.ll_emotion_state) {
            showSelectDialog(5, tvEmotionState.getText().toString());
        } else if (id == R.id.ll_heart_beat_type) {
            showSelectDialog(6, tvHeartBeatType.getText().toString());
        } else if (id == R.id.ll_personality_sign) {
            AppNavigator.getInstance().toModifyUserSign(this);
            userEdited = true;
        } else if (id == R.id.ll_live_situation) {
            showSelectDialog(7, tvLiveSituation.getText().toString());
        } else if (id == R.id.ll_trial_marriage) {
            showSelectDialog(8, tvTrialMarriage.getText().toString());
        } else if (id == R.id.ll_accept_appointment) {
            showSelectDialog(9, tvAcceptAppointment.getText().toString());
        } else if (id == R.id.ll_have_residence) {
            showSelectDialog(10, tvHaveResidence.getText().toString());
        } else if (id == R.id.ll_have_car) {
            showSelectDialog(11, tvHaveCar.getText().toString());
        } else if (id == R.id.ll_have_drink) {
            showSelectDialog(12, tvHaveDrink.getText().toString());
        } else if (id == R.id.ll_have_smoking) {
            showSelectDialog(13, tvHaveSmoking.getText().toString());
        } else if (id == R.id.cl_personality_video) {
            if (videoInfo == null) {
                return;
            }
            switch (videoInfo.getState()) {
                case 0:
                case 3:
                    if (user.getIsRealPerson()) {
                        AppNavigator.getInstance().toUserUploadVideo(this, true);
                    } else {
                        showRealPersonDialog();
                    }
                    break;
                case 1:
                    ServiceLocator.get(Logger.class).showLong(R.string.app_mine_edit_info_video_checking_toasty);
                    break;
                case 2:
                    AppNavigator.getInstance().toUserUploadVideo(this, false);
                    break;
            }
        }
    }

    /**
     * The album option goes through pickVideo to selectMediaFor(false), and the camera option goes
     * through pickAvatar to selectMediaFor(true). Each option first requests permissions with
     * different flags and runs its pick method as the callback.
     */
    public void showAvatarOptions() {
        new PhotoSourceDialog(this, new PhotoSourceDialog.Listener() {
            @Override
            public void onAlbumClick() {
                PermissionHelper.requestPermission(EditInformationActivity.this, false, false, this::pickVideo);
            }

            @Override
            public void onCameraClick() {
                PermissionHelper.requestPermission(EditInformationActivity.this, false, true, this::pickAvatar);
            }

            private void pickVideo() {
                selectMediaFor(false);
            }

            private void pickAvatar() {
                selectMediaFor(true);
            }
        }).show();
    }

    /**
     * Male saves code 1 and female saves code 0, which matches how bindUserInfo reads the gender.
     * Cancel only closes the popup.
     */
    private void onGenderSelected(GenderPopupWindow popupWindow, View v) {
        int id = v.getId();
        if (id == R.id.ll_male) {
            saveGender(1);
            popupWindow.dismiss();
        } else if (id == R.id.ll_female) {
            saveGender(0);
            popupWindow.dismiss();
        } else if (id == R.id.ll_cancel) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only the sixth argument of updateSelfProfile is set here. onBirthdaySaved refreshes the
     * whole screen when the save succeeds.
     */
    public final void saveBirthday(long time) {
        SelfRepository
                .getInstance()
                .updateSelfProfile(null, null, null, null, null, time, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(v -> onBirthdaySaved(v), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Sends the gender as the third argument of updateSelfProfile. A successful save triggers a
     * full refresh, which also re-evaluates whether the video row is shown.
     */
    public final void saveGender(int gender) {
        SelfRepository
                .getInstance()
                .updateSelfProfile(null, null, gender, null, null, null, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(v -> onGenderSaved(v), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Sends the hometown string with no attributes. On success, only the hometown row is updated,
     * with no full refresh.
     */
    public final void saveHometown(String str) {
        SelfRepository
                .getInstance()
                .updateHometownAndAttributes(str, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(v -> onHometownSaved(str, v), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * A false result is ignored without any message. Only a true result reloads the screen and
     * marks it edited.
     */
    private void onBirthdaySaved(Boolean sc) throws Exception {
        if (sc) {
            refreshUser();
            userEdited = true;
        }
    }

    private void onGenderSaved(Boolean sc) throws Exception {
        if (sc) {
            refreshUser();
            userEdited = true;
        }
    }

    /**
     * Writes the saved string straight into the row, bypassing setInfoText. Because str is always
     * a name built by onCityPicked, it is never empty here.
     */
    private void onHometownSaved(String str, Boolean sc) throws Exception {
        if (sc) {
            tvHometown.setText(str);
            userEdited = true;
        }
    }

    /**
     * Converts the picker's Date to epoch milliseconds for saveBirthday. The view argument is not
     * used.
     */
    private void onBirthdayPicked(Date date, View v) {
        long time = DateFormatter.toMillis(date);
        saveBirthday(time);
    }

    /**
     * The tag check stops a second dialog from stacking on top while one is already open. showNow
     * adds the fragment synchronously, so a quick second tap already finds the tag.
     */
    public final void showSelectDialog(int type, String value) {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("user_base_info");
        if (dialog == null) {
            RadioListDialog.newInstance(type, value).showNow(getSupportFragmentManager(), "user_base_info");
        }
    }

    /**
     * Writes the chosen option into its row right away, so the row updates without waiting for the
     * network. It also starts refreshUser, whose later bind overwrites the row with the stored
     * value. Codes without a case update nothing locally.
     */
    @Override
    public void onOptionSelected(int type, String option) {
        userEdited = true;
        refreshUser();
        switch (type) {
            case 0:
                setInfoText(option, tvHeight);
                break;
            case 1:
                setInfoText(option, tvWeight);
                break;
            case 14:
                setInfoText(option, tvBody);
                break;
            case 2:
                setInfoText(option, tvCharmPart);
                break;
            case 3:
                setInfoText(option, tvYearIncome);
                break;
            case 4:
                setInfoText(option, tvEducation);
                break;
            case 5:
                setInfoText(option, tvEmotionState);
                break;
            case 6:
                setInfoText(option, tvHeartBeatType);
                break;
            case 7:
                setInfoText(option, tvLiveSituation);
                break;
            case 8:
                setInfoText(option, tvTrialMarriage);
                break;
            case 9:
                setInfoText(option, tvAcceptAppointment);
                break;
            case 10:
                setInfoText(option, tvHaveResidence);
                break;
            case 11:
                setInfoText(option, tvHaveCar);
                break;
            case 12:
                setInfoText(option, tvHaveDrink);
                break;

            case 13:
                setInfoText(option, tvHaveSmoking);
                break;
        }
    }

    /**
     * Confirm closes the dialog and opens real-person authentication; cancel only closes it. The
     * strings come from the application context instead of the activity.
     */
    public final void showRealPersonDialog() {
        if (realPersonDialog == null) {
            realPersonDialog = new CommonWhiteDialog(EditInformationActivity.this);
            realPersonDialog.setTitleText(Utils.getApp().getString(R.string.app_my_wallet_dialog_real_person_title));
            realPersonDialog.setContentText(Utils.getApp().getString(R.string.app_my_wallet_dialog_real_person_content));
            realPersonDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                    AppNavigator.getInstance().toMyRealAuthentication(EditInformationActivity.this);
                }

                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        realPersonDialog.show();
    }

    /**
     * cityList is parallel to provinceList: cityList.get(i) holds the cities of province i, and
     * onCityPicked relies on this pairing. The picker starts at province 0, city 1, and is shown
     * as soon as it is built.
     */
    public final void showHometownPicker() {
        // 加载数据源
        List<List<RegionOption>> cityList = RegionOption.buildCityOptions(false);
        List<RegionOption> provinceList = RegionOption.buildProvinceOptions(false);

        regionPicker = new OptionsPickerBuilder(EditInformationActivity.this, (options1, option2, options3, v) -> {
            onCityPicked(provinceList, cityList, options1, option2, options3, v);
        })
                .setContentTextSize(20)
                .setSelectOptions(0, 1)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOutSideColor(0)
                .build();

        //加载数据源
        regionPicker.setPicker(provinceList, cityList);
        regionPicker.show();
    }

    //选择完成
    private void onCityPicked(List<RegionOption> provinceList, List<List<RegionOption>> cityList, int options1, int option2, int options3, View v) {
        selectedProvince = provinceList.get(options1).getName();
        selectedCity = cityList.get(options1).get(option2).getName();
        if (selectedProvince.contains(getString(R.string.app_user_home_city_beijing))
                || selectedProvince.contains(getString(R.string.app_user_home_city_shanghai))
                || selectedProvince.contains(getString(R.string.app_user_home_city_chongqing))
                || selectedProvince.contains(getString(R.string.app_user_home_city_tianjin))) {
            saveHometown(selectedProvince);
        } else {
            saveHometown(selectedProvince + "-" + selectedCity);
        }
    }


    /**
     * The fixed tag keeps repeated back presses from stacking dialogs. The dialog's confirm and
     * cancel buttons reach onConfirm and onCancel below.
     */
    public final void showTaskDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("user_red_task");
        if (dialog == null) {
            ConfirmDialog
                    .newInstance(
                            true,
                            getString(R.string.app_mine_edit_user_task_dialog_title),
                            getString(R.string.app_mine_edit_user_task_dialog_title_context),
                            getString(R.string.app_mine_edit_user_task_dialog_title_confirm),
                            getString(R.string.app_mine_edit_user_task_dialog_title_cancel),
                            null
                    )
                    .showNow(getSupportFragmentManager(), "user_red_task");
        }
    }

    /**
     * progress is the fraction already played, from 0.0 to 1.0. The timer runs for the remaining
     * part of the clip: a 20000ms clip resumed at 0.25 gets a 15000ms timer. Each tick moves the
     * seek bar forward 1000 and shows the duration minus the seek bar position as the time left.
     * Any earlier timer is cancelled first, so only one timer ever moves the bar.
     */
    public final void startProgressTimer(double progress) {
        cancelProgressTimer();
        long millis = (long) (voiceUser.getDuration() * (1.0 - progress));
        progressTimer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sbProgress.setProgress(sbProgress.getProgress() + 1000);
                tvVoiceIdentify.setText(TimeUtils.formatDuration(voiceUser.getDuration() - sbProgress.getProgress()));
            }

            @Override
            public void onFinish() {

            }
        };
        progressTimer.start();
    }

    /**
     * Clearing the reference lets startProgressTimer and onPlaybackCompleted call this method at
     * any time, even when no timer exists.
     */
    public final void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * The first call creates the player from the file-server URL joined with the clip URL and
     * prepares it asynchronously. If setting the data source fails, the player is released and the
     * method returns before playing changes. After that, each call flips playing and the icon, but
     * starts or pauses the player only once it is prepared. When playback starts before
     * preparation finishes, onPlayerPrepared starts it later. Resuming computes the played
     * fraction from the current position, so the timer continues from that point.
     */
    public final void togglePlayback() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                String path = CommonUtil.buildUrl(ConfigManager.getInstance().getCachedApiConfig().getFileServerUrl(), voiceUser.getUrl());
                mediaPlayer.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            mediaPlayer.setOnErrorListener(this::onPlayerError);
            mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
            mediaPlayer.setOnPreparedListener(this::onPlayerPrepared);
            mediaPlayer.prepareAsync();
        }

        if (playing) {
            playing = false;
            if (playerPrepared) {
                mediaPlayer.pause();
            }
            ivEdPlay.setImageResource(R.mipmap.app_icon_record_play_sm);
            cancelProgressTimer();
        } else {
            playing = true;
            if (playerPrepared) {
                mediaPlayer.start();
                double progress = mediaPlayer.getCurrentPosition() / 1.0 / mediaPlayer.getDuration();
                startProgressTimer(progress);
            }
            ivEdPlay.setImageResource(R.mipmap.app_icon_record_reset_sm);
        }
    }

    /**
     * Drops the player so the next toggle builds a new one. Returning false makes MediaPlayer also
     * call the completion listener, which resets playing, the icon, the seek bar and the timer.
     */
    private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        mediaPlayer.release();
        mediaPlayer = null;
        playerPrepared = false;
        return false;
    }

    /**
     * Starts playback only if the user still wants it. A pause issued during preparation keeps the
     * prepared player silent.
     */
    private void onPlayerPrepared(MediaPlayer mp) {
        playerPrepared = true;
        if (playing) {
            mp.start();
            startProgressTimer(0.0);
        }
    }

    /**
     * Resets the UI to the start of the clip and keeps the player, so the next toggle plays from
     * the existing instance.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        playing = false;
        ivEdPlay.setImageResource(R.mipmap.app_icon_record_play_sm);
        sbProgress.setMax(voiceUser.getDuration());
        sbProgress.setProgress(0);
        tvVoiceIdentify.setText(TimeUtils.formatDuration(voiceUser.getDuration()));
        cancelProgressTimer();
    }

    /**
     * Releases the player, stops the timer and unregisters from the bus, which pairs with the
     * register call in initWindow.
     */
    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        cancelProgressTimer();
        MainRepository.getInstance().getClient().unregister(this);
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {

    }

    /**
     * Cancel in the task reminder dialog finishes the activity. The result set by the back
     * handlers is still delivered.
     */
    @Override
    public void onCancel(ConfirmDialog dialog) {
        finish();
    }


    /**
     * Calls onStop on the shared StartStopCallback before loading media. true loads through
     * loadAllAlbums and hands the result to onAvatarPicked; false loads through loadCurrentItem
     * and hands it to onVideoPicked. In both branches, doFinally runs a helper that calls onStart
     * on the same callback, whether the load succeeds or fails.
     */
    public final void selectMediaFor(boolean option) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        if (option) {
            ServiceLocator.get(MediaSourceProvider.class)
                    .sourceForActivity(this)
                    .loadAllAlbums()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> startLoading())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(v -> onAvatarPicked(v), ServiceLocator.get(Logger.class)::error);
        } else {
            ServiceLocator.get(MediaSourceProvider.class)
                    .sourceForActivity(this)
                    .loadCurrentItem()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> stopLoading())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(v -> onVideoPicked(v), ServiceLocator.get(Logger.class)::error);
        }
    }

    public static void startLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void stopLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * A failed result is dropped without any message. The chosen file appears in the portrait view
     * at once, before the upload finishes. The upload result is discarded and failures are logged;
     * the next refresh loads the stored portrait.
     */
    private void onAvatarPicked(ApiResult<LocalMedia> result) throws Exception {
        if (!result.isSuccess()) {
            return;
        }
        LocalMedia media = result.getData();
        MediaFile file = MediaUploadInfoConverter.toUploadInfo(media);
        ImageLoader.getInstance().loadFile(this, file.getPath(), ivPortrait, null);
        SelfRepository
                .getInstance()
                .uploadPhoto(file)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Runs the same steps as onAvatarPicked: preview in ivPortrait, then uploadPhoto. Failed
     * results are dropped and upload failures are logged.
     */
    private void onVideoPicked(ApiResult<LocalMedia> result) throws Exception {
        if (!result.isSuccess()) {
            return;
        }
        LocalMedia media = result.getData();
        MediaFile file = MediaUploadInfoConverter.toUploadInfo(media);
        ImageLoader.getInstance().loadFile(this, file.getPath(), ivPortrait, null);
        SelfRepository
                .getInstance()
                .uploadPhoto(file)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
    }
}
