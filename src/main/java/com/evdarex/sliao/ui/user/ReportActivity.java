/*
 * Lets the user report another user by picking one of eight report types, writing a reason of 10
 * to 300 characters and attaching up to three device images. The reported user id and an optional
 * preset type index come from newArguments and are restored from saved state under the same keys.
 * Images are picked after a storage permission request and appended to the adapter's list. Tapping
 * an image opens it in CustomGPreviewActivity with that screen's overlays turned off. submitReport
 * validates the form, converts the attachments to upload records and sends them through
 * UserInfoRepository, calling StartStopCallback.onStop before the request and onStart once it
 * finishes.
 */
package com.evdarex.sliao.ui.user;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bean.MediaItem;
import app.api.Logger;
import app.api.StartStopCallback;
import app.util.DensityUtils;
import dispose.AutoDisposeHelper;
import app.ui2.CustomImagePhotoFragment;
import app.image.StarImageLoader;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;

import schedulers.SchedulerProvider;

import permission.MessageService;
import permission.PermissionRequest;

import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.previewlibrary.GPreviewBuilder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.evdarex.sliao.view.FlowRadioGroup;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.blankj.utilcode.util.StringUtils;

import toast.ToastUtil;

import result.ApiResult;

import adapter.ImageSelectAdapter;

import java.util.ArrayList;
import java.util.List;
import app.upload.MediaFile;

public class ReportActivity extends BaseActivity {
    /**
     * The keys carry the class name as a prefix so they stay distinct inside the shared extras
     * bundle.
     */
    public static final String USER_ID_EXTRA = ReportActivity.class.getName() + ".userId";
    public static final String INDEX_EXTRA = ReportActivity.class.getName() + ".index";

    public RecyclerView recyclerView;
    public ImageSelectAdapter mediaAdapter;
    public CustomActionBar actionBar;
    public FlowRadioGroup reportTypeGroup;
    public EditText reasonEdit;
    public Button submitButton;
    public TextView countText;

    /**
     * Caps the number of attachments. The adapter is limited to this count, and the picker is only
     * asked for the slots that remain.
     */
    public final int MAX_IMAGE_COUNT = 3;

    public long reportedUserId;
    /**
     * A value of -1 means no preset type; any other value indexes the radio ids built in
     * initWindow, so it must be between 0 and 7.
     */
    public int presetTypeIndex;
    public String selectedType;
    public String reasonText;

    /**
     * A null index is stored as -1, which initWindow treats as "no preset type".
     */
    public static Bundle newArguments(long toUserId, Integer index) {
        Bundle arguments = new Bundle();
        arguments.putLong(USER_ID_EXTRA, toUserId);
        arguments.putInt(INDEX_EXTRA, index == null ? -1 : index);
        return arguments;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_report;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state is preferred over the intent, and onSaveInstanceState writes the same two
        // keys, so a recreated activity keeps its target user and preset.
        Bundle extra = savedInstanceState;
        if (extra == null) {
            extra = getIntent().getExtras();
        }
        reportedUserId = extra.getLong(USER_ID_EXTRA);
        presetTypeIndex = extra.getInt(INDEX_EXTRA);
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        recyclerView = findViewById(R.id.recycler);
        reportTypeGroup = findViewById(R.id.rg_all);
        submitButton = findViewById(R.id.btn_next);
        reasonEdit = findViewById(R.id.et_report);
        countText = findViewById(R.id.tv_et_num);
        // Submit stays disabled until a report type is checked, which happens in
        // onReportTypeChecked.
        submitButton.setEnabled(false);
        actionBar.setStyle(getString(R.string.app_user_report_title));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));

        // The listener is registered before the preset is checked, so a preset selection also
        // records selectedType and enables the submit button.
        reportTypeGroup.setOnCheckedChangeListener(this::onReportTypeChecked);

        int[] radioTypeIds = new int[]{
                R.id.rb_1,
                R.id.rb_2,
                R.id.rb_3,
                R.id.rb_4,
                R.id.rb_5,
                R.id.rb_6,
                R.id.rb_7,
                R.id.rb_8};

        // Position i in this array is the button for preset index i, e.g. index 2 checks rb_3.
        if (presetTypeIndex != -1) {
            reportTypeGroup.check(radioTypeIds[presetTypeIndex]);
        }

        reasonEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Caps the reason at 300 characters: pasting text that makes it 320 long deletes
                // characters 300 to 319 and the counter shows "300/300". The deletion fires this
                // callback again, but the second pass finds exactly 300 and changes nothing.
                if (s.length() > 300) {
                    s.delete(300, s.length());
                }
                int currentLen = s.length();
                countText.setText(currentLen + "/300");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        initRecyclerView();

        submitButton.setOnClickListener(this::submitReport);
    }

    public final void initRecyclerView() {
        // Three columns with 8 dp gaps. Item width is set on the first layout where the list is
        // shown: for a 1000 px list at 3x density the gap is 24 px, giving (1000 - 48) / 3 = 317
        // px per item.
        int spanCount = 3;
        int spacing = DensityUtils.dpToPx(8);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));
        recyclerView.setItemAnimator(null);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView.isShown()) {
                    // The listener removes itself after the first call that finds the list
                    // visible, so the width is computed only once.
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mediaAdapter.setItemWidth((recyclerView.getWidth() - spacing * (spanCount - 1)) / spanCount);
                }
            }
        });
        // The adapter's add action starts the storage permission flow, and tapping an existing
        // image opens the preview.
        mediaAdapter = new ImageSelectAdapter(this, this::requestStoragePermission);
        mediaAdapter.setMaxCount(MAX_IMAGE_COUNT);
        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setOnItemClickListener(this::openMediaPreview);
    }

    /**
     * Does nothing when no images are attached or no signed-in user is available, because the
     * preview is opened with the current user's id.
     */
    private void openMediaPreview(View view, int position) {
        List<LocalMedia> data = mediaAdapter.getData();
        if (data.isEmpty()) {
            return;
        }
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            return;
        }
        List<MediaItem> mediaItems = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            LocalMedia localMedia = data.get(i);
            MediaItem mediaItem = new MediaItem();

            String path;
            // Chooses the most processed file: a cropped but uncompressed image uses the crop
            // path, any compressed image uses the compressed path, and otherwise the original path
            // is used.
            if (localMedia.isCut() && !localMedia.isCompressed()) {
                path = localMedia.getCutPath();
            } else if (localMedia.isCompressed() || (localMedia.isCut() && localMedia.isCompressed())) {
                path = localMedia.getCompressPath();
            } else {
                path = localMedia.getPath();
            }
            mediaItem.setImageUrl(path);
            mediaItem.setLocal(true);

            mediaItem.setMediaType(1);
            // The on-screen rectangle of each thumbnail is passed to the preview's transition. A
            // thumbnail with no laid-out holder keeps an empty Rect.
            Rect bounds = new Rect();
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
            if (holder != null) {
                View ivAlbumTemp = holder.itemView.findViewById(R.id.fiv);
                if (ivAlbumTemp != null) {
                    ivAlbumTemp.getGlobalVisibleRect(bounds);
                }
            }
            mediaItem.setBounds(bounds);
            mediaItems.add(mediaItem);
        }
        // Opens the preview at the tapped position for the current user's own id, with the album
        // icon and the heartbeat and like overlays both off.
        GPreviewBuilder.from(this)
                .to(CustomGPreviewActivity.class, CustomGPreviewActivity.newArguments(user.getUserId(), false, false))
                .setData(mediaItems)
                .setUserFragment(CustomImagePhotoFragment.class)
                .setCurrentIndex(position)
                .setSingleFling(true)
                .setDrag(true)
                .setFullscreen(false)
                .start(StarImageLoader.getInstance());
    }

    private void requestStoragePermission() {
        ServiceLocator.get(MessageService.class)
                .requestPermission(new PermissionRequest("STORAGE", true, false))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onStoragePermissionResult, Throwable::printStackTrace);
    }

    /**
     * Asks the picker only for free slots: with one image already attached it requests up to 3 - 1
     * = 2. If permission is denied, only a toast is shown.
     */
    private void onStoragePermissionResult(Boolean granted) throws Exception {
        if (granted) {
            ServiceLocator.get(StartStopCallback.class).onStop();
            // doFinally calls onStart whether the pick succeeds, fails or is disposed, which
            // balances the onStop made just before it.
            ServiceLocator.get(MediaSourceProvider.class)
                    .sourceForActivity(this)
                    .loadSelectedList(MAX_IMAGE_COUNT - mediaAdapter.getData().size())
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(ReportActivity::hideLoading)
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::appendMedia, ServiceLocator.get(Logger.class)::error);
        } else {
            ToastUtil.getInstance().show("请赋予权限才可继续操作哦~");
        }
    }

    public static void hideLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Appends to the adapter's existing list and sets it back; an empty pick leaves the grid
     * unchanged.
     */
    private void appendMedia(List<LocalMedia> medias) throws Exception {
        if (medias.isEmpty()) {
            return;
        }
        List<LocalMedia> data = mediaAdapter.getData();
        data.addAll(medias);
        mediaAdapter.setData(data);
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * The label of the checked radio button becomes the report type that is sent, and the first
     * check enables submit.
     */
    private void onReportTypeChecked(RadioGroup group, int checkedId) {
        RadioButton radioButton = findViewById(group.getCheckedRadioButtonId());
        selectedType = (String) radioButton.getText();
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(R.drawable.app_new_btn_bg);
    }

    /**
     * The checks run in order: a type must be chosen, then a non-blank reason, then at least 10
     * characters after trimming. Each failure shows its own message and sends nothing.
     */
    private void submitReport(View v) {
        if (StringUtils.isEmpty(selectedType)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_user_report_type_selection);
            return;
        }
        reasonText = reasonEdit.getText().toString().trim();
        if (StringUtils.isEmpty(reasonText)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_user_report_reason);
            return;
        }
        if (reasonText.length() < 10) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_user_report_context);
            return;
        }

        // Submit is disabled while the request runs so a second tap cannot send it twice;
        // onSubmitError enables it again, and success closes the screen.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.app_new_btn_bg);

        // Each attached image is converted into an upload record, keeping the adapter's order.
        List<MediaFile> data = new ArrayList<>(mediaAdapter.getData().size());
        for (LocalMedia datum : mediaAdapter.getData()) {
            data.add(MediaUploadInfoConverter.toUploadInfo(datum));
        }

        // onStop here is balanced by dismissLoading, which calls onStart in doFinally on success,
        // error or disposal.
        ServiceLocator.get(StartStopCallback.class).onStop();
        UserInfoRepository.getInstance()
                .reportUser(reportedUserId, selectedType, reasonText, data)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(ReportActivity::dismissLoading)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onSubmitSuccess, this::onSubmitError);
    }

    public static void dismissLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void onSubmitSuccess(ApiResult result) throws Exception {

        ServiceLocator.get(Logger.class).showShort(R.string.app_user_report_submit);
        finish();
    }

    private void onSubmitError(Throwable throwable) throws Exception {
        ServiceLocator.get(Logger.class).error(throwable);
        submitButton.setEnabled(true);
        submitButton.setBackgroundResource(R.drawable.app_new_btn_bg);
    }

    /**
     * Only the user id and preset index are saved; the typed reason, the chosen type and the
     * attached images come back only as far as the views and adapter restore them on their own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(USER_ID_EXTRA, reportedUserId);
        outState.putInt(INDEX_EXTRA, presetTypeIndex);
    }
}
