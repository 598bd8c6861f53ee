/*
 * Composes and publishes a moment made of text plus either up to six images, one video or one
 * recorded voice clip. Media picking goes through a source dialog, a permission request and a
 * MediaSourceProvider stream whose kind is chosen from selectMode; results land in appendMedia or
 * selectVideo, while a voice clip comes back through onActivityResult. Choosing images or a video
 * disables the voice button, and attaching a voice clip disables the album button. onReleaseClick
 * picks the upload path from which views are visible. Each async request calls
 * StartStopCallback.onStop before starting and onStart in doFinally, and is disposed at
 * ON_DESTROY.
 */
package com.evdarex.sliao.ui.dynamic;

import com.previewlibrary.GPreviewBuilder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.CreateBean;
import com.evdarex.sliao.ui.user.CustomGPreviewActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.TempFileUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import adapter.ImageSelectAdapter;
import app.api.Logger;
import app.api.StartStopCallback;
import app.bean.MediaItem;
import dialog.PhotoSourceDialog;
import res.DrawableResHelper;
import app.util.FileUtils;
import app.helper.ImageSizeReader;
import keyboard.KeyboardUtils;
import app.image.StarImageLoader;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;
import app.model.ItemSummary;
import app.model.PageQuery;
import app.model2.ExpiringItem;
import app.model2.IntRangeItem;
import app.model2.PriorityLevelItem;
import app.navigation.AppNavigator;
import permission.PermissionHelper;
import result.ApiResult;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import text.StringFormatter;
import app.ui2.CustomImagePhotoFragment;
import app.user2.MomentProxy;
import app.user2.SelfRepository;
import app.util.DensityUtils;
import app.util.MediaPathResolver;
import app.util.VideoFrameUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DynamicReleaseActivity extends BaseActivity {
    public static final Set<String> tempFiles = new HashSet<>();
    /**
     * Its visibility, not the adapter's size, is what onReleaseClick and tryExit check to decide
     * whether images are part of the moment.
     */
    public RecyclerView imageList;
    // 发布按钮
    public Button releaseButton;
    // 文本输入框
    public EditText inputText;
    // 选择的视频缩略图
    public ImageView videoCover;
    // 取消选择的视频
    public ImageView videoClearButton;
    // 已经选择的音频取消按钮
    public ImageView voiceClearButton;
    // 是否显示选择的视频内容
    public Group videoGroup;
    // 打开相册的按钮
    public ImageButton albumButton;
    // 打开语音的按钮
    public ImageButton voiceButton;
    // 已经选择的音频的播放内容
    public TextView voiceInfoText;
    /**
     * Owns the selected LocalMedia list; appendMedia, removeMediaItem and clearVideo change
     * getData() in place, so that list has to be modifiable. It is created in setupMediaList, so
     * it is null before initWindow runs.
     */
    public ImageSelectAdapter mediaAdapter;
    // 选择的音频
    public ItemSummary voiceMedia;
    // 选择的视频
    public PageQuery videoMedia;
    // 播放音频的播放器
    public MediaPlayer mediaPlayer;
    // 播放的音频
    public String playingUrl;
    // 0:什么也没选  1:选的视频   2:选的图片/gif
    public int selectMode = 0;
    /**
     * The same limit is written as the literal 6 in onAddMediaRequested and onPickMediaClick, so
     * changing this field alone does not change how many slots are requested.
     */
    public final int maxImageCount = 6;

    /**
     * Called from the adapter's add tile; forcing mode 2 sends an album pick through
     * loadSelectedList. Only the free slots are requested: with 2 images already chosen, 6 - 2 =
     * 4.
     */
    private void onAddMediaRequested() {
        this.selectMode = 2;
        pickMedia(6 - this.mediaAdapter.getData().size());
    }


    /**
     * Builds preview items for all selected images and opens the viewer at the tapped position.
     * Each item's bounds come from the view with id fiv in that row; rows without a laid-out
     * holder keep an empty Rect. Nothing opens when the list is empty or there is no self user,
     * because newArguments needs the user id.
     */
    private void previewMedia(View view, int position) {
        List<LocalMedia> data = this.mediaAdapter.getData();
        if (data.isEmpty()) return;
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self == null) return;
        List<MediaItem> mediaItems = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            LocalMedia media = data.get(i);
            MediaItem infoBean = new MediaItem();
            String path;
            // A compressed file takes precedence over a cut one: cut-only gives getCutPath, any
            // compressed item gives getCompressPath, and the rest use getPath.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩图为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            infoBean.setImageUrl(path);
            infoBean.setLocal(true);
            infoBean.setMediaType(1);
            Rect bounds = new Rect();
            RecyclerView.ViewHolder holder = imageList.findViewHolderForLayoutPosition(i);
            if (holder != null) {
                View imageView = holder.itemView.findViewById(R.id.fiv);
                if (imageView != null) {
                    imageView.getGlobalVisibleRect(bounds);
                }
            }
            infoBean.setBounds(bounds);

            mediaItems.add(infoBean);
        }

        GPreviewBuilder.from(this)
                .to(CustomGPreviewActivity.class, CustomGPreviewActivity.newArguments(self.getUserId(), false, false))
                .setData(mediaItems)
                .setUserFragment(CustomImagePhotoFragment.class)
                .setCurrentIndex(position)
                .setSingleFling(true)
                .setDrag(true)
                .setFullscreen(false)
                .start(StarImageLoader.getInstance());
    }

    /**
     * Uses the holder's current adapter position rather than the passed one, so earlier
     * notifyItemRemoved calls that shifted rows do not make it remove the wrong item; NO_POSITION
     * means the row is already leaving and nothing is removed.
     */
    private void removeMediaItem(ImageSelectAdapter.ItemHolder helper, View view, int position) {
        int adapterPosition = helper.getBindingAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION) {
            // 先清除所要删除的本地图片视频这个bean
            List<LocalMedia> selected = this.mediaAdapter.getData();
            selected.remove(adapterPosition);
            this.mediaAdapter.notifyItemRemoved(adapterPosition);
            // 当删除了最后一条数据,恢复初始模式
            if (selected.size() == 0) {
                clearVideo();
            }
        }
    }

    /**
     * Each dismissLoadingAfter* method is the doFinally action of one request and calls
     * StartStopCallback.onStart, matching the onStop made before that request whether it ends in
     * success, error or disposal.
     */
    public static void dismissLoadingAfterImageSelect() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onImagesSelected(List<LocalMedia> result) throws Exception {
        if (result.isEmpty()) return;
        appendMedia(result);
    }


    public static void dismissLoadingAfterMixedSelect() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Handles the camera path (mode 3): a video goes to selectVideo and anything else is appended
     * as an image.
     */
    private void onSingleMediaSelected(ApiResult<LocalMedia> result) throws Exception {
        if (result == null || result.getData() == null) {
            return;
        }
        LocalMedia bean = result.getData();
        Log.d("TAG", "得到的2: " + bean.getMimeType());
        if (PictureMimeType.isHasVideo(bean.getMimeType())) {
            selectVideo(bean);
        } else {
            // The single item is copied into an ArrayList because Collections.singletonList is
            // fixed size, and appendMedia may give this list itself to the adapter, where later
            // remove or addAll calls would throw on it.
            List<LocalMedia> data = new ArrayList<>(Collections.singletonList(bean));
            appendMedia(data);
        }
    }

    public static void dismissLoadingAfterMultiSelect() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Handles the mixed album pick (mode 0); the first item's MIME type decides the kind for the
     * whole batch. A video batch with more than one item is rejected with a message and nothing is
     * kept, a single video goes to selectVideo, and any other batch is appended as images.
     */
    private void onMediaListSelected(List<LocalMedia> result) throws Exception {
        if (result.isEmpty()) return;
        LocalMedia bean = result.get(0);
        Log.d("TAG", "得到的: " + bean.getMimeType());
        //视频只可以选择一个，图片可以选择多个
        if (PictureMimeType.isHasVideo(bean.getMimeType())) {
            if (result.size() > 1) {
                ServiceLocator.get(Logger.class).info(getString(R.string.app_activity_dynamic_release_selection_num));
                return;
            }
            selectVideo(bean);
        } else {
            appendMedia(result);
        }
    }

    public static void dismissLoadingAfterVideoSelect() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Mode 1 result; an empty result leaves the current video as it is.
     */
    private void onVideoSelected(ApiResult<LocalMedia> result) throws Exception {
        if (!result.hasData()) {
            return;
        }
        selectVideo(result.getData());
    }

    /**
     * Returning false leaves the error unhandled, so MediaPlayer then calls the completion
     * listener, which stops the voice animation.
     */
    public static boolean onMediaPlayerError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Runs once prepareAsync has finished; togglePlayVoice never starts a freshly set source
     * itself, so playback and animation begin only here.
     */
    private void onPlayerPrepared(AnimationDrawable animationDrawable, MediaPlayer mp) {
        mediaPlayer.start();
        animationDrawable.start();
    }

    public static void onPlaybackCompleted(AnimationDrawable animationDrawable, MediaPlayer mp) {
        animationDrawable.stop();
    }

    /**
     * These static forwarders only call the matching instance handler on the given activity;
     * initWindow binds the instance handlers directly.
     */
    public static void forwardPickMediaClick(DynamicReleaseActivity dynamicReleaseActivity, View v) {
        dynamicReleaseActivity.onPickMediaClick(v);
    }

    private void onPickMediaClick(View v) {
        // The album button asks only for the free slots, like the add button.
        pickMedia(6 - this.mediaAdapter.getData().size());
    }

    public static void forwardClearVoiceClick(DynamicReleaseActivity dynamicReleaseActivity, View v) {
        dynamicReleaseActivity.onClearVoiceClick(v);
    }

    private void onClearVoiceClick(View v) {
        clearVoice();
    }

    public static void forwardClearVideoClick(DynamicReleaseActivity dynamicReleaseActivity, View v) {
        dynamicReleaseActivity.onClearVideoClick(v);
    }

    private void onClearVideoClick(View v) {
        clearVideo();
    }

    public static void forwardExitClick(DynamicReleaseActivity dynamicReleaseActivity, View v) {
        dynamicReleaseActivity.onExitClick(v);
    }

    private void onExitClick(View v) {
        tryExit();
    }

    public static void forwardPreviewVideoClick(DynamicReleaseActivity dynamicReleaseActivity, View v) {
        dynamicReleaseActivity.previewVideo(v);
    }

    /**
     * Plays the stored file path in the external player; a tap before any video is chosen does
     * nothing.
     */
    private void previewVideo(View v) {
        if (videoMedia != null) {
            PictureSelector.create(DynamicReleaseActivity.this).externalPictureVideo(videoMedia.getTitle());
        }
    }

    public static void forwardOpenVoiceRecorder(DynamicReleaseActivity dynamicReleaseActivity, View v) {
        dynamicReleaseActivity.openVoiceRecorder(v);
    }

    /**
     * Request code 101 and the extra key return_data have to match the case and key that
     * onActivityResult reads.
     */
    private void openVoiceRecorder(View v) {
        AppNavigator.getInstance().toDynamicRecordVoice(this, 101, "return_data");
    }

    public static void forwardVoicePlayClick(DynamicReleaseActivity dynamicReleaseActivity, View v) {
        dynamicReleaseActivity.onVoicePlayClick(v);
    }

    /**
     * voiceMedia is read without a null check, so this relies on the voice text being tappable
     * only after onActivityResult has set a clip.
     */
    private void onVoicePlayClick(View v) {
        togglePlayVoice(voiceMedia.getTitle(), voiceInfoText);
    }

    public static void forwardReleaseClick(DynamicReleaseActivity dynamicReleaseActivity, View v) {
        dynamicReleaseActivity.onReleaseClick(v);
    }

    /**
     * The first matching branch wins: visible image grid, then visible video group with a video,
     * then visible voice text with a clip, then plain text. The trimmed text goes along as the
     * description for any media kind, and input of only spaces with no media trims to empty and
     * shows the empty-content message.
     */
    private void onReleaseClick(View v) {
        String inputDescription = inputText.getText().toString().trim();
        if (imageList.getVisibility() == View.VISIBLE) {
            // 图片和GIF动图   上传
            List<IntRangeItem> mediaBeans = new ArrayList<>();
            List<LocalMedia> list = mediaAdapter.getData();
            for (int i = 0; i < list.size(); i++) {
                LocalMedia bean = list.get(i);
                // Width and height are read from each resolved file on the main thread at tap
                // time, before any request starts.
                String path = MediaPathResolver.resolvePath(bean);
                int[] imageWidthHeight = ImageSizeReader.readSize(path);
                mediaBeans.add(new IntRangeItem(path, imageWidthHeight[0], imageWidthHeight[1]));
            }
            releaseDynamicWithMedia(inputDescription, mediaBeans);
        } else if (videoGroup.getVisibility() == View.VISIBLE && videoMedia != null) {
            // 视频    上传
            releaseDynamicWithVideo(inputDescription, new PriorityLevelItem(videoMedia.getTitle(), videoMedia.getStartIndex(), videoMedia.getPageSize(), videoMedia.getTimestamp()));
        } else if (voiceInfoText.getVisibility() == View.VISIBLE && voiceMedia != null) {
            // 音频  上传
            releaseDynamicWithVoice(inputDescription, new ExpiringItem(voiceMedia.getTitle(), voiceMedia.getDescription(), voiceMedia.getTimestamp()));
        } else if (!TextUtils.isEmpty(inputDescription)) {
            // 文本动态  上传
            releaseTextDynamic(inputDescription);
        } else {
            // 空内容
            ServiceLocator.get(Logger.class).info(getString(R.string.app_activity_dynamic_release_null_release));
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_dynamic_release;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Deletes the cached video copies and frees the MediaPlayer; releasePlayer also clears
        // playingUrl, so later playback starts from the initial state.
        clearTempFiles();
        releasePlayer();
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        KeyboardUtils.register(this);
        View ivBack = findViewById(R.id.header_back);
        ivBack.setOnClickListener(this::onExitClick);
        releaseButton = findViewById(R.id.btn_release);
        inputText = findViewById(R.id.et_user_input);
        imageList = findViewById(R.id.rv_dynamic_img);
        videoCover = findViewById(R.id.iv_video_cover);
        videoClearButton = findViewById(R.id.iv_video_clear);
        videoGroup = findViewById(R.id.gp_video);
        voiceInfoText = findViewById(R.id.tv_voice_info);
        voiceClearButton = findViewById(R.id.iv_voice_clear);
        albumButton = findViewById(R.id.ibtn_album);
        voiceButton = findViewById(R.id.ibtn_voice);

        //设置播放音频图片的大小
        Drawable audioDrawable = DrawableResHelper.getDrawable(R.drawable.app_voice_dynamic_open_anim);
        audioDrawable.setBounds(0, 0,
                DensityUtils.dpToPx(28.7f), DensityUtils.dpToPx(12f));
        voiceInfoText.setCompoundDrawables(audioDrawable, null, null, null);

        albumButton.setOnClickListener(this::onPickMediaClick);
        voiceButton.setOnClickListener(this::openVoiceRecorder);
        videoCover.setOnClickListener(this::previewVideo);
        voiceInfoText.setOnClickListener(this::onVoicePlayClick);
        videoClearButton.setOnClickListener(this::onClearVideoClick);
        voiceClearButton.setOnClickListener(this::onClearVoiceClick);
        releaseButton.setOnClickListener(this::onReleaseClick);

        // Runs last because it needs imageList, which is found above.
        setupMediaList();
    }

    /**
     * New picks go after earlier ones. When the list is empty, the result list itself becomes the
     * adapter's data, which is why callers pass a modifiable list. Selecting images switches to
     * mode 2 and disables the voice button until clearVideo runs.
     */
    public final void appendMedia(List<LocalMedia> result) {
        List<LocalMedia> list = mediaAdapter.getData();
        if (list.size() > 0) {
            list.addAll(result);
            mediaAdapter.setList(list);
        } else {
            mediaAdapter.setList(result);
        }
        selectMode = 2;
        mediaAdapter.notifyDataSetChanged();
        imageList.setVisibility(View.VISIBLE);
        voiceButton.setImageResource(R.mipmap.app_dynamic_release_selection_voice_gray);
        voiceButton.setEnabled(false);
    }

    public final void selectVideo(LocalMedia bean) {
        String selectedPath = MediaPathResolver.resolvePath(bean);
        // 如果选择的视频和照片 的 uri path是 content  则转成 真实的path路径
        if (selectedPath.contains("content://")) {
            Uri contentUri = Uri.parse(selectedPath);
            selectedPath = TempFileUtil.copyUriToCacheFile(getApplicationContext(), contentUri);
            tempFiles.add(selectedPath);
        }
        Bitmap bitmap = VideoFrameUtils.getVideoFrame(getApplicationContext(), selectedPath);
        if (bitmap == null) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_resolve_video_thumb_failed);
            return;
        }
        Log.d("TAG", "选则视频: " + selectedPath);
        videoMedia = new PageQuery();
        videoMedia.setDescription(bean.getFileName());
        videoMedia.setTitle(selectedPath);
        videoMedia.setTimestamp(bean.getDuration());
        videoMedia.setStartIndex(bitmap.getWidth());
        videoMedia.setPageSize(bitmap.getHeight());
        videoCover.setImageBitmap(bitmap);
        videoGroup.setVisibility(View.VISIBLE);
        // With mode 1, the next album pick goes through loadItemAt and its result is treated as a
        // video.
        selectMode = 1;
        // 添加视频,需要把图片选择去掉
        imageList.setVisibility(View.GONE);
        voiceButton.setImageResource(R.mipmap.app_dynamic_release_selection_voice_gray);
        voiceButton.setEnabled(false);
    }

    /**
     * The album option runs loadMediaByMode with the current selectMode, while the camera option
     * resets selectMode to 0 and passes picOnly, which maps to mode 3. maxSelectNum is captured
     * when the dialog is built, so it reflects the free slots at that moment.
     */
    public void pickMedia(int maxSelectNum) {
        PhotoSourceDialog picDialog = new PhotoSourceDialog(this, new PhotoSourceDialog.Listener() {
            @Override
            public void onAlbumClick() {
                PermissionHelper.request(DynamicReleaseActivity.this, false, false, () -> {
                    loadMediaByMode(maxSelectNum, false);
                });
            }

            @Override
            public void onCameraClick() {
                DynamicReleaseActivity.this.selectMode = 0;
                PermissionHelper.request(DynamicReleaseActivity.this, true, true, () -> {
                    loadMediaByMode(maxSelectNum, true);
                });
            }
        });
        picDialog.show();
    }

    /**
     * Used both for dropping the video and, from removeMediaItem, when the last image is removed,
     * so it clears the adapter too; the album button and voice state are left unchanged.
     */
    public final void clearVideo() {
        imageList.setVisibility(View.GONE);
        videoGroup.setVisibility(View.GONE);

        if (mediaAdapter != null) {
            mediaAdapter.getData().clear();
            mediaAdapter.notifyDataSetChanged();
        }

        videoMedia = null;
        selectMode = 0;

        voiceButton.setImageResource(R.mipmap.app_dynamic_release_selection_voice_bright);
        voiceButton.setEnabled(true);
    }

    /**
     * Resets only the voice selection; the MediaPlayer and playingUrl are left as they are.
     */
    public final void clearVoice() {
        voiceInfoText.setVisibility(View.GONE);
        voiceClearButton.setVisibility(View.GONE);
        voiceMedia = null;
        albumButton.setImageResource(R.mipmap.app_dynamic_release_selection_album_bright);
        albumButton.setEnabled(true);
    }

    /**
     * picOnly forces mode 3 (loadSingleItem). Otherwise mode 1 uses loadItemAt, mode 2 uses
     * loadSelectedList(maxSelectNum), and any other value, such as 0, uses
     * loadRangeList(maxSelectNum, 30). For example, with 4 images chosen, the add tile sets mode 2
     * and requests loadSelectedList(2). In every case results arrive on the main thread, errors go
     * to the Logger, and the stream is disposed at ON_DESTROY.
     */
    public void loadMediaByMode(int maxSelectNum, boolean picOnly) {
        int currentSelectMode = this.selectMode;
        if (picOnly) {
            currentSelectMode = 3;
        }
        switch (currentSelectMode) {
            case 1:
                ServiceLocator.get(StartStopCallback.class).onStop();
                ServiceLocator.get(MediaSourceProvider.class).sourceForActivity(this)
                        .loadItemAt(30)
                        .observeOn(SchedulerProvider.mainThread())
                        .doFinally(DynamicReleaseActivity::dismissLoadingAfterVideoSelect)
                        .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onVideoSelected,
                                ServiceLocator.get(Logger.class)::error);
                break;
            case 2:
                ServiceLocator.get(StartStopCallback.class).onStop();
                ServiceLocator.get(MediaSourceProvider.class).sourceForActivity(this)
                        .loadSelectedList(maxSelectNum)
                        .observeOn(SchedulerProvider.mainThread())
                        .doFinally(DynamicReleaseActivity::dismissLoadingAfterImageSelect)
                        .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onImagesSelected, ServiceLocator.get(Logger.class)::error);
                break;
            case 3:
                ServiceLocator.get(StartStopCallback.class).onStop();
                ServiceLocator.get(MediaSourceProvider.class).sourceForActivity(this)
                        .loadSingleItem(30)
                        .observeOn(SchedulerProvider.mainThread())
                        .doFinally(DynamicReleaseActivity::dismissLoadingAfterMixedSelect)
                        .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onSingleMediaSelected,
                                ServiceLocator.get(Logger.class)::error);
                break;
            default:
                ServiceLocator.get(StartStopCallback.class).onStop();
                ServiceLocator.get(MediaSourceProvider.class).sourceForActivity(this)
                        .loadRangeList(maxSelectNum, 30)
                        .observeOn(SchedulerProvider.mainThread())
                        .doFinally(DynamicReleaseActivity::dismissLoadingAfterMultiSelect)
                        .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onMediaListSelected,
                                ServiceLocator.get(Logger.class)::error);
                break;
        }
    }

    /**
     * With no playingUrl, it sets the source and prepares. With the same url, it pauses or resumes
     * together with the animation. With another url, it resets, sets the new source, prepares, and
     * stops the animation until onPrepared starts it again. The listeners are set only when the
     * player is created and keep the AnimationDrawable from that call; this works because
     * onVoicePlayClick always passes the same TextView. On IOException the trace is printed and
     * playingUrl keeps its old value.
     */
    public final void togglePlayVoice(String url, TextView voiceInfoText) {
        AnimationDrawable animationDrawable = (AnimationDrawable) voiceInfoText.getCompoundDrawables()[0];
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(DynamicReleaseActivity::onMediaPlayerError);
            mediaPlayer.setOnPreparedListener(mp -> onPlayerPrepared(animationDrawable, mp));
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(animationDrawable, mp));
        }
        try {
            if (playingUrl != null) {
                if (playingUrl.equals(url)) {
                    // 同一个url
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        animationDrawable.stop();
                    } else {
                        mediaPlayer.start();
                        animationDrawable.start();
                    }
                } else {
                    // 不是同一个url
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepareAsync();
                    playingUrl = url;
                    animationDrawable.stop();
                }
            } else {
                // 初始化状态
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                playingUrl = url;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed recording leaves the current voice selection untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 101:
                if (data == null) return;
                // The clip read here is shown with its duration as timestamp / 1000 in integer
                // division, so 15800 is displayed as 15.
                voiceMedia = data.getParcelableExtra("return_data");
                voiceInfoText.setText(StringFormatter.format(getString(R.string.app_activity_dynamic_list_voice_time), voiceMedia.getTimestamp() / 1000));
                voiceInfoText.setVisibility(View.VISIBLE);
                voiceClearButton.setVisibility(View.VISIBLE);
                //置灰
                albumButton.setImageResource(R.mipmap.app_dynamic_release_selection_album_gray);
                albumButton.setEnabled(false);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes through the same discard check as the header back arrow.
        tryExit();
    }

    /**
     * Stops the player only if it is playing, then releases it. Both fields are cleared even when
     * no player existed, so the next togglePlayVoice creates a fresh player and takes the initial
     * branch.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
        playingUrl = null;
    }

    public final void clearTempFiles() {
        // The whole static set is handed over for asynchronous deletion.
        TempFileUtil.deleteFilesAsync(tempFiles);
    }

    public static void dismissLoadingAfterImageRelease() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Each release success handler shows the OK message and finishes; the video handler also
     * deletes the cached copies first.
     */
    private void onMediaReleaseSuccess(CreateBean result) throws Exception {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_activity_dynamic_release_ok));
        finish();
    }

    /**
     * All four release methods share this pattern: onStop, then the MomentProxy call observed on
     * the main thread, onStart in doFinally, disposal at ON_DESTROY, and errors sent to the
     * Logger.
     */
    public final void releaseDynamicWithMedia(String inputDescription, List<IntRangeItem> mediaBeans) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        MomentProxy.getInstance().createImageMomentAsync(inputDescription, mediaBeans)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(DynamicReleaseActivity::dismissLoadingAfterImageRelease)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onMediaReleaseSuccess, ServiceLocator.get(Logger.class)::error);

    }

    public static void dismissLoadingAfterTextRelease() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onTextReleaseSuccess(CreateBean result) throws Exception {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_activity_dynamic_release_ok));
        finish();
    }

    public final void releaseTextDynamic(String inputDescription) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        MomentProxy.getInstance().createTextMomentAsync(inputDescription)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(DynamicReleaseActivity::dismissLoadingAfterTextRelease)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onTextReleaseSuccess, ServiceLocator.get(Logger.class)::error);
    }

    public static void dismissLoadingAfterVoiceRelease() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onVoiceReleaseSuccess(CreateBean result) throws Exception {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_activity_dynamic_release_ok));
        finish();
    }

    public final void releaseDynamicWithVoice(String inputDescription, ExpiringItem audioBean) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        MomentProxy.getInstance().createAudioMomentAsync(inputDescription, audioBean)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(DynamicReleaseActivity::dismissLoadingAfterVoiceRelease)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onVoiceReleaseSuccess, ServiceLocator.get(Logger.class)::error);
    }

    public static void dismissLoadingAfterVideoRelease() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onVideoReleaseSuccess(CreateBean result) throws Exception {
        ServiceLocator.get(Logger.class).info(getString(R.string.app_activity_dynamic_release_ok));
        clearTempFiles();
        finish();
    }

    /**
     * Both local checks run before onStop, so a rejected video never starts a loading bracket. A
     * getExpiry value above 60000 shows one message, and a file over 100000000 bytes shows
     * another; for example, a 120000000-byte file stops at the second check.
     */
    public final void releaseDynamicWithVideo(String inputDescription, PriorityLevelItem priorityLevelItem) {
        if (priorityLevelItem.getExpiry() > 60000) {
            ServiceLocator.get(Logger.class).info(getString(R.string.app_activity_dynamic_release_video_sound));
            return;
        }
        if (FileUtils.getFile(priorityLevelItem.getPath()).length() > 100000000) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_dynamic_release_video_size);
            return;
        }
        ServiceLocator.get(StartStopCallback.class).onStop();
        MomentProxy.getInstance().createVideoMomentAsync(inputDescription, priorityLevelItem)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(DynamicReleaseActivity::dismissLoadingAfterVideoRelease)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onVideoReleaseSuccess, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Finishes at once with RESULT_CANCELED only when the text is empty and the voice text, image
     * grid and video group are all GONE; otherwise it asks for confirmation, and confirming also
     * finishes with RESULT_CANCELED. The check compares against GONE, so an INVISIBLE view counts
     * as content.
     */
    public final void tryExit() {
        if (TextUtils.isEmpty(inputText.getText())
                && voiceInfoText.getVisibility() == View.GONE && imageList.getVisibility() == View.GONE && videoGroup.getVisibility() == View.GONE) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setTitleText(getString(R.string.app_activity_dynamic_release_exit_title));
        dialog.setContentText(getString(R.string.app_activity_dynamic_release_exit_context));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets up 3 columns with 10dp gaps between items and none at the edges. Item width is set
     * once, at the first layout where the list is shown, as (width - 2 * spacing) / 3; for
     * example, 1000px wide with 30px spacing gives (1000 - 60) / 3 = 313 in integer division. The
     * listener stays registered until then, because a GONE list measures 0 wide.
     */
    public final void setupMediaList() {
        int spacing = DensityUtils.dpToPx(10f);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));

        imageList.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));
        imageList.setItemAnimator(null);
        //视图完成渲染时的监听
        imageList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (imageList.isShown()) {
                    imageList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mediaAdapter.setItemWidth((imageList.getWidth() - spacing * (3 - 1)) / 3);
                }
            }
        });

        // The adapter's add tile calls onAddMediaRequested and is capped at maxImageCount items;
        // taps on items open previewMedia and delete taps go to removeMediaItem.
        mediaAdapter = new ImageSelectAdapter(this, this::onAddMediaRequested);
        mediaAdapter.setSelectMax(maxImageCount);
        imageList.setAdapter(mediaAdapter);

        mediaAdapter.setOnItemClickListener(this::previewMedia);
        mediaAdapter.setOnDeleteClickListener(this::removeMediaItem);
    }
}
