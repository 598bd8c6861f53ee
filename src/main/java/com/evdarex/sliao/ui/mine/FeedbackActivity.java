/*
 * Collects a feedback report and sends it through MainRepository. The report has a category, a
 * text body of up to 300 characters, an optional contact of at most 20 characters and up to 6
 * attached images. initWindow binds the views, keeps the character counter and the submit button
 * in step with the text, and builds the image grid through initRecyclerView. The grid's adapter
 * gets checkStoragePermission as its callback, and a granted permission leads to pickImages, whose
 * result is appended to the adapter's list. Tapping an image opens a preview, and onSubmit checks
 * the form, turns the adapter's items into MediaFile objects and sends them; on success the user
 * goes to the main screen and this activity finishes.
 */
package com.evdarex.sliao.ui.mine;

import com.previewlibrary.GPreviewBuilder;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.user.CustomGPreviewActivity;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.view.FlowRadioGroup;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import app.bean.MediaItem;
import app.image.StarImageLoader;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;
import app.navigation.AppNavigator;
import app.upload.MediaFile;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.ui2.CustomImagePhotoFragment;
import app.util.DensityUtils;

import schedulers.SchedulerProvider;

import permission.MessageService;
import permission.PermissionRequest;

import keyboard.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;

import toast.ToastUtil;

import result.ApiResult;

import text.StringFormatter;

import adapter.ImageSelectAdapter;

import dispose.AutoDisposeHelper;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {
    public CustomActionBar actionBar;
    public Button nextButton;
    public FlowRadioGroup typeRadioGroup;
    public EditText reportEdit;
    public EditText contactEdit;
    public TextView countText;
    public RecyclerView recyclerView;
    /**
     * Caps the total number of images across all picks; pickImages asks only for the slots still
     * free.
     */
    public final int maxImageCount = 6;
    /**
     * Enforced in afterTextChanged by cutting off anything past this length, and shown as the
     * divisor in the counter.
     */
    public final int maxContentLength = 300;
    public ImageSelectAdapter imageAdapter;
    /**
     * Index sent as the feedback type; it stays 0, the value for rb_1, until the user picks
     * another option.
     */
    public int selectedType = 0;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_feedback;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Keyed on this activity, the same key that pickImages later passes to sourceForActivity.
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        KeyboardUtils.init(this);
        actionBar = findViewById(R.id.actionbar);
        nextButton = findViewById(R.id.btn_next);
        typeRadioGroup = findViewById(R.id.rg_all);
        reportEdit = findViewById(R.id.et_report);
        countText = findViewById(R.id.tv_et_num);
        recyclerView = findViewById(R.id.recycler);
        contactEdit = findViewById(R.id.et_user_contact);
        actionBar.setStyle(getString(R.string.app_mine_customer_feedback));
        // Starts disabled because the text box is empty; updateSubmitButton enables it once
        // non-blank text is typed.
        nextButton.setEnabled(false);

        initRecyclerView();
        typeRadioGroup.setOnCheckedChangeListener(this::onTypeChanged);
        nextButton.setOnClickListener(this::onSubmit);
        reportEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting from the Editable here calls afterTextChanged again; on that pass the
                // length is at most 300, so no further trim happens and the counter uses the final
                // length. Example: pasting up to 310 characters cuts back to 300 and shows
                // 300/300.
                if (s.length() > maxContentLength) {
                    s.delete(maxContentLength, s.length());
                }
                int length = s.length();
                countText.setText(StringFormatter.format("%d/%d", length, maxContentLength));
                updateSubmitButton();
            }
        });
    }

    private void onTypeChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id rather than checkedId; ids other than rb_1 to rb_9 leave
        // selectedType unchanged.
        int checkedRadioButtonId = group.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.rb_1) {
            selectedType = 0;
        } else if (checkedRadioButtonId == R.id.rb_2) {
            selectedType = 1;
        } else if (checkedRadioButtonId == R.id.rb_3) {
            selectedType = 2;
        } else if (checkedRadioButtonId == R.id.rb_4) {
            selectedType = 3;
        } else if (checkedRadioButtonId == R.id.rb_5) {
            selectedType = 4;
        } else if (checkedRadioButtonId == R.id.rb_6) {
            selectedType = 5;
        } else if (checkedRadioButtonId == R.id.rb_7) {
            selectedType = 6;
        } else if (checkedRadioButtonId == R.id.rb_8) {
            selectedType = 7;
        } else if (checkedRadioButtonId == R.id.rb_9) {
            selectedType = 8;
        }
    }

    /**
     * Static entry point that forwards a click to the private onSubmit of the given activity.
     */
    public static void handleSubmitClick(FeedbackActivity activity, View view) {
        activity.onSubmit(view);
    }

    private void onSubmit(View view) {
        // Stays null when no image is attached, so submitFeedback receives null rather than an
        // empty list.
        List<MediaFile> images = null;
        List<LocalMedia> data = imageAdapter.getData();
        if (data.size() > 0) {
            images = new ArrayList<>();
            for (LocalMedia media : data) {
                // A null or empty real path falls back to getPath.
                String realPath = TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath();
                MediaFile mediaFile = new MediaFile(realPath, media.getFileName());
                images.add(mediaFile);
            }
        }
        // After trimming, the body must be at least 5 characters; shorter text shows a toast and
        // nothing is sent, although the button is already enabled from 1 character.
        if (reportEdit.getText().toString().trim().length() < 5) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_feedback_toasty_num2);
            return;
        }
        String contact = contactEdit.getText().toString().trim();
        // An empty contact passes; only a trimmed contact longer than 20 characters blocks the
        // submit.
        if (contact.length() > 20) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_feedback_toasty_num);
            return;
        }
        submitFeedback(selectedType, reportEdit.getText().toString().trim(), images, contact);
    }

    public final void submitFeedback(int type, String content, List<MediaFile> mediaFileList, String userContact) {
        // Results arrive on the main thread and the subscription is disposed at ON_DESTROY, so
        // onSubmitSuccess does not run on a destroyed activity; a failure goes to Logger.error and
        // leaves the form as it was.
        MainRepository.getInstance()
                .submitFeedbackWithImages(type, content, mediaFileList, userContact)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onSubmitSuccess, ServiceLocator.get(Logger.class)::error);
    }

    private void onSubmitSuccess(ApiResult result) throws Exception {
        // Navigates to the main screen first, then shows the success toast and closes this screen.
        AppNavigator.getInstance().toMain(this);
        ServiceLocator.get(Logger.class).showShort(R.string.app_activity_feedback_success);
        finish();
    }

    public final void initRecyclerView() {
        // Spacing in pixels, shared by the grid decoration and the item-size calculation below so
        // the two agree.
        int itemSp = DensityUtils.dpToPx(8.0F);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, itemSp, false));
        recyclerView.setItemAnimator(null);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes while the grid is hidden keep the listener, so the item size is
                // computed once, from the first layout in which the grid is shown.
                if (!recyclerView.isShown()) {
                    return;
                }
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // three columns share the width minus the two gaps between them
                int size = (recyclerView.getWidth() - itemSp * 2) / 3;
                // Example: a 1080 px wide grid with 24 px spacing gives (1080 - 48) / 3 = 344 px
                // per item.
                imageAdapter.setItemSize(size);
            }
        });
        // checkStoragePermission is handed to the adapter as its callback; a granted permission
        // then leads to pickImages.
        imageAdapter = new ImageSelectAdapter(this, this::checkStoragePermission);
        imageAdapter.setAddIcon(R.mipmap.app_mine_feed_back_add_image_bg_icon);
        imageAdapter.setStyle(0);
        imageAdapter.setLabel("");
        imageAdapter.setMaxCount(maxImageCount);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(this::onImagePreview);
    }

    private void onImagePreview(View view, int position) {
        List<LocalMedia> data = imageAdapter.getData();
        if (data.isEmpty()) {
            return;
        }
        // The preview needs the signed-in user's id; without a self user the tap is ignored.
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            return;
        }

        List<MediaItem> mediaItems = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            LocalMedia media = data.get(i);
            MediaItem item = new MediaItem();
            // Picks the file to show: a cropped but uncompressed item uses the crop path, any
            // compressed item uses the compressed path, and every other item uses the original
            // path.
            item.setImageUrl(media.isCut() && !media.isCompressed() ? media.getCutPath() : (
                    media.isCompressed() || (media.isCut() && media.isCompressed()) ? media.getCompressPath() : media.getPath()
            ));
            item.setLocal(true);
            item.setMediaType(1);
            // An item whose view holder is off screen or not laid out keeps an empty Rect as its
            // bounds.
            Rect rect = new Rect();
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
            if (holder != null) {
                View fiv = holder.itemView.findViewById(R.id.fiv);
                if (fiv != null) {
                    fiv.getGlobalVisibleRect(rect);
                }
            }
            item.setBounds(rect);
            mediaItems.add(item);
        }

        // Opens at the tapped position with single fling and drag enabled, loading images through
        // StarImageLoader.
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

    public void checkStoragePermission() {
        // Asks for the storage permission; a grant leads to pickImages, a denial shows a toast,
        // and an error from the request is only printed.
        ServiceLocator.get(MessageService.class)
                .request(new PermissionRequest("STORAGE", true, false))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onPermissionResult, Throwable::printStackTrace);
    }

    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            pickImages();
        } else {
            ToastUtil.getInstance().show("请赋予权限才可继续操作哦~");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void pickImages() {
        // Paired with onStart in dismissLoading, which doFinally runs when the pick completes,
        // fails or is disposed, so the two calls stay balanced.
        ServiceLocator.get(StartStopCallback.class).onStop();
        ServiceLocator.get(MediaSourceProvider.class)
                .sourceForActivity(this)//绑定当前activity
                .loadSelectedList(maxImageCount - imageAdapter.getData().size())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(FeedbackActivity::dismissLoading)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onImagesSelected, ServiceLocator.get(Logger.class)::error);
    }

    private void onImagesSelected(List<LocalMedia> resultList) throws Exception {
        // An empty pick leaves the grid untouched.
        if (resultList.isEmpty()) {
            return;
        }
        List<LocalMedia> data = imageAdapter.getData();
        // Appends to the list returned by the adapter, hands it back and redraws the whole grid.
        data.addAll(resultList);
        imageAdapter.setData(data);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Static so it can serve as the doFinally action in pickImages.
     */
    public static void dismissLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }


    public final void updateSubmitButton() {
        // Checks only that the trimmed text is non-empty; the 5-character minimum is left to
        // onSubmit.
        if (!StringUtils.isEmpty(reportEdit.getText().toString().trim())) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.app_new_btn_bg);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
        }
    }
}
