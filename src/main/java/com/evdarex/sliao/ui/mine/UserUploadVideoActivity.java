/*
 * Lets the user view their profile video and upload a replacement. Depending on the
 * is_open_picture flag it either opens the video picker at once or loads the current video from
 * MainRepository and shows it with reupload and delete actions. A picked video is checked for size
 * and a readable first frame, copied to a cache file when it comes as a content URI, and stored in
 * localVideo; submitVideo checks it again before uploadVideo sends it and shows progress. Cache
 * copies are tracked in the static selectedPaths set and deleted asynchronously when the view is
 * destroyed.
 */
package com.evdarex.sliao.ui.mine;

import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;
import app.model2.PriorityLevelItem;
import app.navigation.AppNavigator;
import app.upload.FileUploader;
import app.user2.MainRepository;
import app.util.MediaPathResolver;
import app.util.VideoFrameUtils;

import com.aliyun.player.bean.ErrorInfo;
import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.MyBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.TempFileUtil;
import com.evdarex.sliao.view.CircleBarView;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.view.AlivcVideoPlayView;
import com.evdarex.uikit.view.ProgressWheel;
import com.xiayueapp.love.R;

import app.util.FileUtils;

import resource.EggModule;

import permission.PermissionHelper;

import result.ApiResult;

import text.StringFormatter;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 档案-上传视频 Activity
 */
public class UserUploadVideoActivity extends BaseActivity {
    /**
     * Key used both in the launch extras built by createArguments and in the saved instance state,
     * so the open-picker choice survives recreation.
     */
    public static final String EXTRA_IS_OPEN_PICTURE = UserUploadVideoActivity.class.getName() + ".is_open_picture";
    public Button btnResert, btnConfirm;
    public TextView tvTip, progressTextView;
    public ImageView iv_icon;
    public AlivcVideoPlayView videoView;
    public ProgressWheel pwLoading;
    /**
     * The video chosen in this session; null until handlePickResult accepts a pick, and
     * submitVideo refuses to upload while it is null.
     */
    public PriorityLevelItem localVideo;
    public boolean isOpenPicture = false;
    public CircleBarView circleBarView;

    /**
     * Static, so cache copies from every instance gather in one set; clearCachedFiles hands the
     * whole set to TempFileUtil for deletion.
     */
    public final static Set<String> selectedPaths = new HashSet<>();

    @Override
    public int getContentLayoutId() {
        return R.layout.app_user_uploud_video;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state is preferred over the intent because onSaveInstanceState writes the same
        // key; on a first launch the intent extras must carry it.
        Bundle arguments = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        isOpenPicture = arguments.getBoolean(EXTRA_IS_OPEN_PICTURE);
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        clearCachedFiles();
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        videoView = findViewById(R.id.video_view);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnResert = findViewById(R.id.btn_reset);
        iv_icon = findViewById(R.id.iv_icon);
        tvTip = findViewById(R.id.tv_tip);
        pwLoading = findViewById(R.id.pw_loading);
        circleBarView=findViewById(R.id.clv_bar);
        progressTextView=findViewById(R.id.tv_upload_progress);
        // Playback starts only on demand: setVideoSource starts it just for freshly picked videos,
        // and taps on the view toggle it.
        videoView.setAutoPlay(false);
        videoView.setLoop(false);
        videoView.setListener(new AlivcVideoPlayView.PlayerListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_upload_user_video_err);
            }

            @Override
            public void onCompletion() {
                // After playback ends the player rewinds and the play icon returns, so the next
                // tap replays from the start.
                getVideoView(UserUploadVideoActivity.this).seekTo(0);
                getIconImage(UserUploadVideoActivity.this).setVisibility(View.VISIBLE);

            }

            @Override
            public void onPrepared() {
                // Hides the loading wheel that setVideoSource shows, once the player is prepared.
                getProgressWheel(UserUploadVideoActivity.this).setVisibility(View.GONE);
            }
        });

        btnResert.setOnClickListener(this::onPickClick);
        btnConfirm.setOnClickListener(this::submitVideo);

        // Taps toggle play and pause and keep the play icon in step: visible while paused, hidden
        // while playing.
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
                iv_icon.setVisibility(View.VISIBLE);
            } else {
                videoView.start();
                iv_icon.setVisibility(View.GONE);
            }
        });
        // With isOpenPicture the existing video is never loaded; the screen goes straight to the
        // permission request and the picker.
        if (isOpenPicture) {
            requestVideoPermission();
        } else {
            loadExistingVideo();
        }
    }

    public final void clearCachedFiles() {
        TempFileUtil.deleteFilesAsync(selectedPaths);
    }

    public final void loadExistingVideo() {
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        // The subscription is disposed at ON_DESTROY; errors are only logged, which leaves the
        // player with no source.
        MainRepository.getInstance()
                .loadMyVideos()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(myBean -> showExistingVideo(actionBar, myBean), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * With a video, the player gets its resolved URL and cover without autoplay, only the reupload
     * button shows, and the action bar gets a delete icon bound to this video. Without one, the
     * player gets an empty path, no cover and no autoplay.
     */
    private void showExistingVideo(CustomActionBar actionBar, MyBean myBean) throws Exception {
        MyBean.VideoBean videoBean = myBean.getVideo();
        if (videoBean != null) {
            EggModule eggModule = ServiceLocator.get(EggModule.class);
            setVideoSource(eggModule.resolveVideoUrl(videoBean.getUrl()), eggModule.resolveCoverUrl(videoBean.getUrl()), false);
            btnResert.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.GONE);
            btnResert.setBackgroundResource(R.drawable.app_new_btn_bg);
            btnResert.setTextColor(Color.WHITE);
            btnResert.setText(getString(R.string.app_user_upload_video_reupload));
            tvTip.setVisibility(View.VISIBLE);
            if (actionBar != null) {
                actionBar.showRightIcon(getString(R.string.app_edit_info_video_idt), R.mipmap.app_clear_notice_message_black,
                        view -> deleteVideo(videoBean, view));
                actionBar.headerImage.setContentDescription(getString(R.string.app_label_delete));
            }
        } else {
            setVideoSource("", null, false);
        }
    }

    /**
     * Builds the extras that initBeforeView reads; true makes the screen open the picker right
     * away.
     */
    public static Bundle createArguments(boolean isOpenPicture) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(EXTRA_IS_OPEN_PICTURE, isOpenPicture);
        return arguments;
    }

    public static void onDeleteClick(UserUploadVideoActivity activity, MyBean.VideoBean videoBean, View view) {
        activity.deleteVideo(videoBean, view);
    }

    private void deleteVideo(MyBean.VideoBean videoBean, View view) {
        MainRepository.getInstance()
                .deleteVideo(videoBean.getUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::handleDeleteResult, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * On success the screen reopens itself in picker mode through AppNavigator and this instance
     * finishes, so a new video can be chosen at once; a false result shows nothing.
     */
    private void handleDeleteResult(Boolean success) throws Exception {
        if (success) {
            ToastUtils.showLong("视频删除成功~~");
            AppNavigator.getInstance().toUserUploadVideo(this, true);
            finish();
        }
    }

    public static ImageView getIconImage(UserUploadVideoActivity ctx) {
        return ctx.iv_icon;
    }

    public static void onPickClickStatic(UserUploadVideoActivity activity, View view) {
        activity.onPickClick(view);
    }

    private void onPickClick(View v) {
        requestVideoPermission();
    }

    public static void onUploadClick(UserUploadVideoActivity activity, View view) {
        activity.submitVideo(view);
    }

    /**
     * 确认上传事件
     */
    private void submitVideo(View v) {
        // Checks run in order: nothing picked, then getExpiry above 60 * 1000 (60000), then a file
        // length above 100000000 bytes; the first failing check shows its toast and stops.
        if (localVideo == null) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_upload_user_video_toasty_empty);
            return;
        }

        if (localVideo.getExpiry() > 60 * 1000) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_upload_user_video_tip_toasty);
            return;
        }

        File videoFile = FileUtils.getFile(localVideo.getPath());
        if (videoFile.length() > 100000000L) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_upload_user_video_size_tip_toasty);
            return;
        }

        uploadVideo();
    }

    /**
     * 上传视频文件
     */
    public final void uploadVideo() {
        // Progress views are shown before the request and hidden in doFinally, which runs on
        // success, error and disposal alike; success shows a toast and closes the screen.
        circleBarView.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(View.VISIBLE);
        MainRepository.getInstance()
                .uploadVideo(localVideo, this::updateUploadProgress)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideProgress)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onUploadSuccess, ServiceLocator.get(Logger.class)::error);
    }

    private void hideProgress() throws Exception {
        circleBarView.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);
    }

    /**
     * 视频上传成功
     */
    private void onUploadSuccess(ApiResult response) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_mine_edit_info_load_success);
        finish();
    }

    /**
     * 上传进度
     */
    private void updateUploadProgress(FileUploader fileUploader, long current, long max) {
        // The percentage is current divided by max, scaled to 100 and truncated; e.g. current 512
        // and max 2048 give 0.25 * 100 = 25, shown as "25%".
        circleBarView.setMaxNum( max);
        circleBarView.setProgressNum( current);
        progressTextView.setText(StringFormatter.format("%d%%", (int) (current * 1.0 / max * 100)));
    }

    public void requestVideoPermission() {
        PermissionHelper.request(this, true, this::openVideoPicker);

    }

    public void openVideoPicker() {
        // This onStop is paired with the onStart in resetUploadState, which doFinally runs whether
        // picking succeeds, fails or is disposed.
        ServiceLocator.get(StartStopCallback.class).onStop();
        ServiceLocator.get(MediaSourceProvider.class)
                .sourceForActivity(this)
                .loadItemAt(60)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(UserUploadVideoActivity::resetUploadState)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::handlePickResult, ServiceLocator.get(Logger.class)::error);
    }

    public static void resetUploadState() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void handlePickResult(ApiResult response) throws Exception {
        if (response.hasData()) {
            LocalMedia result = (LocalMedia) response.getData();
            String videoPath = MediaPathResolver.resolve(result);
            long fileSize = FileUtils.getFileSize(videoPath);
            if (fileSize > 100000000L) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_upload_user_video_size_tip_toasty);
                if (isOpenPicture && localVideo == null) {
                    finish();
                }
                return;
            }
            Bitmap videoBitmap = VideoFrameUtils.getVideoFrame(getApplicationContext(), videoPath);
            if (videoBitmap == null) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_common_resolve_video_thumb_failed);
                return;
            }
            int fileWidth = videoBitmap.getWidth();
            int fileHeight = videoBitmap.getHeight();
            // A content URI is copied into a cache file so the upload works from a file path; the
            // copy's path is recorded in selectedPaths for later deletion.
            if (videoPath.contains("content://")) {
                Uri uri = Uri.parse(videoPath);
                videoPath = TempFileUtil.copyUriToCacheFile(getApplicationContext(), uri);
                selectedPaths.add(videoPath);
            }
            // Width and height come from the extracted frame, the duration from the picker result.
            localVideo = new PriorityLevelItem(videoPath, fileWidth, fileHeight, result.getDuration());
            setVideoSource(videoPath, null, true);
            btnResert.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.VISIBLE);
            btnResert.setBackground(null);
            btnResert.setTextColor(Color.parseColor("#A274FB"));
            btnResert.setText(getString(R.string.app_user_upload_video_rechoose));
            tvTip.setVisibility(View.GONE);
        } else if (isOpenPicture && localVideo == null) {
            finish();
        }

    }

    /**
     * Always shows the loading wheel until onPrepared; autoPlay starts playback and hides the play
     * icon, otherwise the icon stays visible for a tap.
     */
    public final void setVideoSource(String path, String image, boolean autoPlay) {
        videoView.setSourceWithCover(Uri.parse(path), image);
        pwLoading.setVisibility(View.VISIBLE);
        if (autoPlay) {
            videoView.start();
            iv_icon.setVisibility(View.GONE);
        } else {
            iv_icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes back the flag that initBeforeView reads when savedInstanceState is non-null.
        outState.putBoolean(EXTRA_IS_OPEN_PICTURE, isOpenPicture);
    }

    /**
     * Static accessors used by the anonymous player listener to reach this activity's views.
     */
    public static ProgressWheel getProgressWheel(UserUploadVideoActivity ctx) {
        return ctx. pwLoading;
    }

    public static AlivcVideoPlayView getVideoView(UserUploadVideoActivity ctx) {
        return ctx.videoView;
    }


}
