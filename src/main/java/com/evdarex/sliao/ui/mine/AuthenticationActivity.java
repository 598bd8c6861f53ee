/*
 * Collects an ID number, a real name and, outside charge mode, front and back ID photos, then
 * submits them for identity certification. Charge mode starts from the "is_charge" intent extra
 * (createArguments builds that bundle). When it starts off, the server's certify type resets it:
 * artificial types keep it off, others turn it on. On submit, checkInput validates first.
 * Artificial non-charge requests then go to requestCertify, while every other case requests the
 * PHONE permission, initializes third-party services and calls verifyCertify. A photo passes
 * through a permission request, the media picker and an upload, and its first URL lands in
 * frontIdUrl (type 0) or backIdUrl (any other type).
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

import androidx.lifecycle.Lifecycle;

import result.ApiResult;
import app.api.Logger;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;
import app.mine.click.AuthenticationClickListener;
import app.mine.click.AuthenticationFrontIdClick;
import app.mine.click.AuthenticationBackIdClick;
import permission.MessageService;
import permission.PermissionHelper;
import permission.PermissionRequest;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import toast.ToastUtil;
import app.user2.SelfRepository;
import app.util.IdCardValidator;
import app.util.ImageLoader;
import com.blankj.utilcode.util.StringUtils;

import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyTypeBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.IDBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;

import startup.AppInitializer;
import app.upload.MediaFile;

public class AuthenticationActivity extends BaseActivity implements TextWatcher {
    public CustomActionBar actionBar;
    public EditText idNumberEdit, realNameEdit;
    public Button nextButton;
    public ImageView frontIdImage, backIdImage;
    public LinearLayout  idLayout;
    public String frontIdUrl, backIdUrl;
    /**
     * Stays false in charge mode because the certify type is never fetched then, so submit takes
     * the verify branch.
     */
    public Boolean isArtificial = false;
    public boolean isChargeMode = false;

    public static void handleFrontIdClick(AuthenticationActivity activity, View view) {
        activity.pickFrontId(view);
    }

    public static void handleBackIdClick(AuthenticationActivity activity, View view) {
        activity.pickBackId(view);
    }

    public static void handleSubmitClick(AuthenticationActivity activity, View view) {
        activity.submit(view);
    }

    public static Bundle createArguments(boolean isChargeMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_charge", isChargeMode);
        return bundle;
    }

    private void pickFrontId(View view) {
        requestPermissionAndPick(0);
    }

    private void pickBackId(View view) {
        requestPermissionAndPick(1);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_authentication;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // A missing extra means false, so the photo section is shown and the certify type is
        // fetched.
        isChargeMode = getIntent().getBooleanExtra("is_charge", false);
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        idNumberEdit = findViewById(R.id.et_certificates_num);
        realNameEdit = findViewById(R.id.et_real_name);
        nextButton = findViewById(R.id.btn_next);
        frontIdImage = findViewById(R.id.iv_add_id_img1);
        backIdImage = findViewById(R.id.iv_add_id_img2);
        idLayout = findViewById(R.id.ic_ll);

        frontIdImage.setOnClickListener(new AuthenticationFrontIdClick(this));
        backIdImage.setOnClickListener(new AuthenticationBackIdClick(this));
        actionBar.setStyle(getString(R.string.app_real_name_certify));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        // Hiding the photo section in charge mode matches checkInput, which only requires photo
        // URLs when isChargeMode is false.
        if (isChargeMode) {
            idLayout.setVisibility(
                    View.GONE);
        } else {
            idLayout.setVisibility(
                    View.VISIBLE);
        }
        if (!isChargeMode) {
            // Fetched only outside charge mode; its result can switch isChargeMode on through
            // handleCertifyType. Disposal is tied to ON_DESTROY, so the request survives onStop.
            SelfRepository.getInstance()
                    .fetchCertifyType(0)
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::handleCertifyType, ServiceLocator.get(Logger.class)::error);
        }
        nextButton.setOnClickListener(new AuthenticationClickListener(this));
        idNumberEdit.addTextChangedListener(this);
        realNameEdit.addTextChangedListener(this);
    }

    /**
     * After this runs, isChargeMode always equals !isArtificial. The photo section's visibility
     * was already set in initWindow and is not recomputed here.
     */
    private void handleCertifyType(CertifyTypeBean certifyTypeBean) throws Exception {
        isArtificial = certifyTypeBean.getArtificial();
        //收费类型
        isChargeMode = !isArtificial;
    }

    private void submit(View view) {
        String certNo = idNumberEdit.getText().toString().trim();
        String realName = realNameEdit.getText().toString().trim();
        // checkInput requires the photo URLs only outside charge mode, so in charge mode they may
        // still be null here.
        if (checkInput(certNo, realName, frontIdUrl, backIdUrl)) {
            // Once the certify type has arrived, this condition reduces to isArtificial:
            // artificial true makes charge mode false, which leads to requestCertify. Before the
            // response, or in charge mode, isArtificial is false, so the else branch runs.
            if (isArtificial && !isChargeMode) { //人工认证
                SelfRepository.getInstance()
                        .requestCertify(realName, certNo, frontIdUrl, backIdUrl)
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::handlePostResult, ServiceLocator.get(Logger.class)::error);
            } else {
                // The permission result is passed to submitCertify as granted. Errors from the
                // request are only printed.
                ServiceLocator.get(MessageService.class)
                        .request(new PermissionRequest("PHONE", false, false))
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(granted -> this.submitCertify(realName, certNo, granted), Throwable::printStackTrace);
            }
        }
    }

    /**
     * A denied permission only shows a toast and nothing is submitted. initThirdParty runs on
     * every granted submission, right before verifyCertify.
     */
    private void submitCertify(String realName, String certNo, Boolean granted) throws Exception {
        if (granted) {
            AppInitializer.getInstance().initThirdParty();
            SelfRepository.getInstance()
                    .verifyCertify(realName, certNo, frontIdUrl, backIdUrl)
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onAuthSuccess, ServiceLocator.get(Logger.class)::error);
        } else {
            ToastUtil.getInstance().show("请赋予权限才可继续操作哦~");
        }
    }

    /**
     * The success message is shown first, and then the screen closes.
     */
    private void onAuthSuccess(ApiResult apiResult) throws Exception {
        ServiceLocator.get(Logger.class).info(
                getString(R.string.app_authentication_success));
        finish();
    }

    /**
     * A null result or an empty certify id counts as failure. Both outcomes close the screen.
     */
    private void handlePostResult(IDBean data) throws Exception {
        if (data == null || StringUtils.isEmpty(data.getCertifyId())) {
            ServiceLocator.get(Logger.class).info(
                    getString(R.string.app_authentication_fail));
        } else {
            ServiceLocator.get(Logger.class).info(
                    getString(R.string.app_authentication_post_success));
        }
        finish();
    }

    /**
     * Checks run in order and stop at the first failure with a single message: ID format, then a
     * non-empty name, then both photo URLs unless charge mode is on. For example, with a valid ID
     * and name, an uploaded front photo and a null back URL outside charge mode, the photo toast
     * is shown and the method returns false.
     */
    public final boolean checkInput(String idNo, String realName, String frontIdCardUrl, String backIdCardUrl) {
        if (!IdCardValidator.isValid(idNo)) {
            ServiceLocator.get(Logger.class).showShort(
                    R.string.app_authentication_input_right_id);
            return false;
        } else if (StringUtils.isEmpty(realName)) {
            ServiceLocator.get(Logger.class).showShort(
                    R.string.app_authentication_put_realname);
            return false;
        } else if (!isChargeMode && (StringUtils.isEmpty(frontIdCardUrl) || StringUtils.isEmpty(backIdCardUrl))) {
            ToastUtil.getInstance().show("请上传身份证正反面照片");
            return false;
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button enables only when the trimmed ID has exactly 18 characters and the trimmed
        // name is non-empty. A 17-character ID leaves it gray. The full ID validation happens
        // later in checkInput.
        if (idNumberEdit.getText().toString().trim().length() == 18 && !StringUtils.isEmpty(realNameEdit.getText().toString().trim())) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.app_new_btn_bg);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
        }
    }
    public void requestPermissionAndPick(int type)
    {
        // The lambda calls checkPermissionThenPick with the same type, so the front/back choice
        // carries through to the upload.
        PermissionHelper.request(this, ()->{
           AuthenticationActivity.this.checkPermissionThenPick(type);
        });
    }
    private void checkPermissionThenPick(int type) {
        pickImages(type);
    }

    public void pickImages(int type) {
        // onStop is called before the picker opens; doFinally calls onStart whether the selection
        // completes or fails.
        ServiceLocator.get(StartStopCallback.class).onStop();
        ServiceLocator.get(MediaSourceProvider.class)
                .sourceForActivity(AuthenticationActivity.this)
                .loadSelectedList(1)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(AuthenticationActivity::dismissPickLoading)
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(AuthenticationActivity.this,Lifecycle.Event.ON_DESTROY)))
                .subscribe(localMedia -> AuthenticationActivity.this.onImagesSelected(type,localMedia),
                        ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Static so it can serve as a method reference in doFinally. dismissUploadLoading does the
     * same for the upload step.
     */
    public static void dismissPickLoading() throws Exception
    {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }
    private void onImagesSelected(int type, List<LocalMedia> medias) throws Exception {
        // An empty selection returns before onStop, so no stop is left without a matching onStart.
        if (medias.isEmpty()) {
            return;
        }
        List<MediaFile> mediaUploadInfos = new ArrayList<>(medias.size());
        for (LocalMedia media : medias) {
            mediaUploadInfos.add(MediaUploadInfoConverter.toUploadInfo(media));
        }
        // A second onStop brackets the upload, and dismissUploadLoading matches it in doFinally.
        ServiceLocator.get(StartStopCallback.class).onStop();
        SelfRepository.getInstance()
                .uploadImages(mediaUploadInfos,null)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(AuthenticationActivity::dismissUploadLoading)
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(AuthenticationActivity.this,Lifecycle.Event.ON_DESTROY)))
                .subscribe(imageUrls -> AuthenticationActivity.this.onImageUploaded(type,imageUrls),
                        ServiceLocator.get(Logger.class)::error);
    }
    public static void dismissUploadLoading() throws Exception
    {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }
    private void onImageUploaded(int type,List<String> list) throws Exception {
        // A null or empty result leaves both stored URLs and images unchanged.
        if (list == null || list.isEmpty()) {
            return;
        }
        ServiceLocator.get(Logger.class).showShort(
                R.string.app_mine_edit_info_load_success);
        // Type 0 fills the front URL and any other type fills the back URL. Only the first
        // uploaded URL is used.
        if (type == 0) {
            frontIdUrl = list.get(0);
        }else{
            backIdUrl = list.get(0);
        }
        // Shows the uploaded image in the view that was tapped, using the same type test as the
        // URL assignment above.
        ImageLoader.getInstance().load(this,
                list.get(0),
                type == 0 ? frontIdImage : backIdImage,
                0,
                null);
    }
}
