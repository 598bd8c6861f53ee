/*
 * Lets the user ask to be bound to an inviter, either by a text invitation code (type 0) or by a
 * user id plus an uploaded screenshot (type 1). On start it fetches the existing bind info. A
 * returned value fills the input in text mode and hides the next button. Picking a picture runs
 * through a permission request, the media picker and an upload, and the first uploaded URL is kept
 * in invitePicPath and shown. Submitting validates the input, then calls bindInvitationCode for
 * type 0 or requestBindReview for type 1. The pick, upload and submit requests each call
 * StartStopCallback.onStop before starting and onStart in doFinally, so onStart runs on success,
 * on error and on disposal.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.luck.picture.lib.entity.LocalMedia;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.data.InvitationBindInfo;
import dispose.AutoDisposeHelper;
import com.blankj.utilcode.util.StringUtils;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;
import app.navigation.AppNavigator;
import app.api.Logger;
import app.api.StartStopCallback;
import permission.PermissionHelper;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import schedulers.SchedulerProvider;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import app.upload.MediaFile;

public class BindCodeActivity extends BaseActivity implements TextWatcher {

    public CustomActionBar actionBar;
    /*----------绑定邀请码----------*/
    public EditText nameInput;//ID
    public Button nextButton;//下一步
    /*----------绑定邀请图----------*/
    public ImageView picView;//截图
    public LinearLayout picLayout;//截图布局
    /**
     * Drives refreshViews, the picture check in validateInput and the choice of request in
     * submitBind.
     */
    public Integer bindType = 0;//绑定类型默认绑定邀请码（0-文本邀请码，1-图片邀请码）
    /**
     * Set from fetchInvitationBindInfo. When it is non-null, text mode pre-fills it and hides the
     * next button.
     */
    public Long userId = null;//用户ID
    /**
     * Holds the first URL returned by the upload and is required for type 1. Switching tabs does
     * not clear it.
     */
    public String invitePicPath;//邀请截图地址

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super. initBeforeView(savedInstanceState);
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_bindcode;
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);


        /*------------------------------------控件------------------------------------*/
        /* 标题 */
        actionBar = findViewById(R.id.actionbar);
        // The menu action opens the bind-record list.
        actionBar.showStyleWithMenu("申请绑定", "记录", this::openScanner);
        /* 选择 */
        RadioGroup rg_Tab = findViewById(R.id.rg_tab);
        // The tab is checked before the listener is attached, so this initial check does not run
        // onTabChanged. The screen starts in text mode with the picture layout hidden.
        rg_Tab.check(R.id.rb_text);
        rg_Tab.setOnCheckedChangeListener(this::onTabChanged);
        /* 邀请码或用户ID */
        nameInput = findViewById(R.id.et_real_name);
        /* -下一步 */
        nextButton = findViewById(R.id.btn_next);
        /* 邀请图 */
        picView = findViewById(R.id.iv_pic);
        /* 截图布局 */
        picLayout = findViewById(R.id.ic_ll);
        /*------------------------------------事件------------------------------------*/
        /* 选择图片 */
        picView.setOnClickListener(this::onPickPictureClick);
        /* - - - - - - - - 布局逻辑处理 - - - - - - - - */
        /* 隐藏邀请图片布局 */
        picLayout.setVisibility(View.GONE);

        // The subscription is disposed on ON_DESTROY, like the other requests here.
        MainRepository.getInstance().fetchInvitationBindInfo()
                .observeOn(SchedulerProvider.main())
                .doFinally(BindCodeActivity::dismissLoadingAfterCheck)
                .as(AutoDisposeHelper.bind(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onUserIdLoaded, ServiceLocator.get(Logger.class)::error);
        /* - - - - - - - - - 下一步 - - - - - - - - - */
        nextButton.setOnClickListener(this::submitBind);
        /* - - - - - - - - - 监听输入 - - - - - - - - - */
        nameInput.addTextChangedListener(this);


    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    /**
     * 选择
     *
     * @param radioGroup 组
     * @param i          id
     */
    private void onTabChanged(RadioGroup radioGroup, int i) {

        // Any id other than the two known tabs falls back to type 0 but still shows the picture
        // layout.
        if (i == R.id.rb_text) {
            bindType = 0;
            // refreshViews clears the input, so every tab switch discards what was typed.
            refreshViews();
            nameInput.setHint("请输入邀请码");
            picLayout.setVisibility(View.GONE);
        } else if (i == R.id.rb_audio) {
            bindType = 1;
            refreshViews();
            nameInput.setHint("请输入用户ID");
            picLayout.setVisibility(View.VISIBLE);
        } else {
            bindType = 0;
            refreshViews();
            nameInput.setHint("请输入邀请码");
            picLayout.setVisibility(View.VISIBLE);
        }

    }

    public static void onScanClick(BindCodeActivity activity, View view) {
        activity.openScanner(view);
    }

    /**
     * 绑定记录
     */
    private void openScanner(View v) {
        AppNavigator.getInstance().toMyBindCodeList(this);
    }

    /**
     * 接着上传凭证
     *
     * @param view 视图
     */
    private void onPickPictureClick(View view) {
        checkPermissionAndPick(0);
    }

    public void checkPermissionAndPick(int flag) {
        // The picking step is handed to PermissionHelper as a callback rather than run directly.
        PermissionHelper.requestPermission(BindCodeActivity.this, () -> BindCodeActivity.this.pickPictureInternal(flag));
    }

    public static void onSubmitAction(BindCodeActivity activity, View view) {
        activity.submitBind(view);
    }

    public static void onSubmitClick(BindCodeActivity activity, View view) {
        activity.submitBind(view);
    }

    private void submitBind(View view) {

        String bindCode = nameInput.getText().toString().trim();
        if (bindCode.isEmpty()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_login_dialog_bind_code);
            return;
        }
        // A type 1 request without an uploaded picture stops here.
        if (!validateInput(bindCode, invitePicPath)) return;

        if (0 == bindType) {
            ServiceLocator.get(StartStopCallback.class).onStop();
            MainRepository.getInstance().bindInvitationCode(bindCode)
                    .observeOn(SchedulerProvider.main())
                    .doFinally(BindCodeActivity::dismissLoadingAfterBind)
                    .as(AutoDisposeHelper.bind(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(BindCodeActivity::toastBindSuccess, ServiceLocator.get(Logger.class)::error);
        } else {
            ServiceLocator.get(StartStopCallback.class).onStop();
            MainRepository.getInstance().requestBindReview(bindType, bindCode, invitePicPath)
                    .observeOn(SchedulerProvider.main())
                    .doFinally(BindCodeActivity::dismissLoadingAfterSubmit)
                    .as(AutoDisposeHelper.bind(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(BindCodeActivity::toastReviewSubmitted, ServiceLocator.get(Logger.class)::error);
        }
    }

    public final boolean validateInput(String inpBindCode, String invitePicPath) {
        //空判断
        if (StringUtils.isEmpty(inpBindCode)) {
            ServiceLocator.get(Logger.class).info("请输入绑定信息");
            return false;
        }
        //判断是否上传图片
        if (1 == bindType && StringUtils.isEmpty(invitePicPath)) {
            ServiceLocator.get(Logger.class).info("请上传邀请截图");
            return false;
        }
        return true;
    }

    private void pickPictureInternal(int flag) {
        pickPicture(flag);
    }



    public void pickPicture(int flag) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        ServiceLocator.get(MediaSourceProvider.class)
                .sourceForActivity(BindCodeActivity.this)
                .loadSelectedList(1)
                .observeOn(SchedulerProvider.main())
                .doFinally(BindCodeActivity::dismissLoadingAfterPick)
                .as(AutoDisposeHelper.bind(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(BindCodeActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(BindCodeActivity.this::uploadPictures, ServiceLocator.get(Logger.class)::error);
    }

    private void uploadPictures(List<LocalMedia> mediaList) throws Exception {
        // An empty selection ends here without any upload. The pick's doFinally has already called
        // onStart.
        if (mediaList.isEmpty()) {
            return;
        }
        List<MediaFile> uploadInfos = new ArrayList<>(mediaList.size());
        for (LocalMedia localMedia : mediaList) {
            uploadInfos.add(MediaUploadInfoConverter.toUploadInfo(localMedia));
        }
        ServiceLocator.get(StartStopCallback.class).onStop();
        SelfRepository.getInstance().uploadImages(uploadInfos, null)
                .observeOn(SchedulerProvider.main())
                .doFinally(BindCodeActivity::dismissLoadingAfterUpload)
                .as(AutoDisposeHelper.bind(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(BindCodeActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(BindCodeActivity.this::onPictureUploaded, ServiceLocator.get(Logger.class)::error);

    }

    private void onPictureUploaded(List<String> pictures) throws Exception {
        if ((pictures == null) || pictures.isEmpty()) {
            return;
        }
        ServiceLocator.get(Logger.class).showShort(R.string.app_mine_edit_info_load_success);
        // Only the first URL is kept, which matches the single picture the picker is asked for.
        invitePicPath = pictures.get(0);
        ImageLoader.getInstance().loadImage(BindCodeActivity.this, pictures.get(0), picView, 0, null);
    }

    private void onUserIdLoaded(InvitationBindInfo idBean) throws Exception {
        // A null result leaves userId null and the views unchanged.
        if (null != idBean) {
            userId = idBean.getValue();
            refreshViews();
        }
    }

    public final void refreshViews() {
        // Each setText here also fires afterTextChanged, which re-evaluates whether the next
        // button is enabled.
        nameInput.setText("");
        /*图片绑定*/
        if (1 == bindType) {
            nextButton.setVisibility(View.VISIBLE);
        } else if (0 == bindType) {
            /*文本绑定*/
            if (null != userId) {
                // For example, a userId of 1024 puts "1024" in the field and hides the button.
                nameInput.setText(userId + "");
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The input must parse as a non-zero long. "123" or "-5" enables the button. "abc", "12a",
        // or a number too large for long disables it. "0" or "000" clears the field, and clearing
        // it re-enters this method with empty text, which lands in the else branch.
        String bindCode = nameInput.getText().toString().trim();
        if (!StringUtils.isEmpty(bindCode)) {
            try {
                long parsedCode = Long.parseLong(bindCode);
                if (parsedCode == 0) {
                    nameInput.setText("");
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
                    return;
                }
            } catch (Exception e) {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
                return;
            }
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.app_new_btn_bg);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
        }
    }

    /**
     * These dismiss methods all just call onStart. They serve as doFinally actions that match the
     * onStop made before each request.
     */
    public static void dismissLoadingAfterPick() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void dismissLoadingAfterUpload() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void dismissLoadingAfterCheck() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void dismissLoadingAfterBind() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * A false result shows nothing. Errors go to the logger's error handler instead.
     */
    public static void toastReviewSubmitted(Boolean success) throws Exception {
        if (success) {
            ServiceLocator.get(Logger.class).info("已提交审核~");
        }
    }

    public static void toastBindSuccess(Boolean success) throws Exception {
        if (success) {
            ServiceLocator.get(Logger.class).info("操作成功!");
        }
    }

    /**
     * The doFinally action for requestBindReview, matching the onStop in submitBind.
     */
    public static void dismissLoadingAfterSubmit() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }
}
