/*
 * Lets the user pick one photo and submit it for manual (artificial) real-person review. On
 * creation it releases the media source for this activity and fetches the certify type; if the
 * type is not manual, the screen closes at once. Tapping the top image checks the stored flag,
 * requests the STORAGE permission and loads media, and the chosen photo replaces the artwork.
 * Submitting uploads that photo, sends the first returned URL to fetch a certify id, logs success
 * or failure and closes. The button is disabled during each step and re-enabled on failure, and
 * StartStopCallback onStop/onStart calls bracket both the media loading and the upload.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import app.api.StartStopCallback;
import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyTypeBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.realpersoncertify.beans.IdBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;
import dispose.AutoDisposeHelper;
import app.util.ImageLoader;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;
import permission.MessageService;
import permission.PermissionRequest;
import result.ApiResult;
import schedulers.SchedulerProvider;

import app.text.StringEmptyChecker;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.user2.SelfRepository;
import app.upload.MediaFile;

public class MyRealRGAuthenticationActivity extends BaseActivity {

    public CustomActionBar actionBar;
    public Boolean artificial = false;    //是否是人工
    public ImageView topImage;
    public Button submitButton;
    /**
     * Null until the picker delivers a LocalMedia; submitCertify refuses to upload while it is
     * null, and resetSelection clears it before each new pick.
     */
    public LocalMedia selectedMedia = null;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_my_real_rg_authentication;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // releaseActivity is called before the views are built, ahead of resetSelection later
        // calling sourceForActivity for this same activity.
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        topImage = findViewById(R.id.iv_real_authentication_top);
        submitButton = findViewById(R.id.btn_to_real_authentication);
        actionBar.setStyle(getString(R.string.app_real_person_certify));
        //判断是男是女初始化View
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null && user.getGender() == 0) {
            topImage.setImageResource(R.mipmap.app_real_authentication_top_nv);
        } else {
            topImage.setImageResource(R.mipmap.app_real_authentication_top_nan);
        }
        // This fetch stores the manual flag through handleCertifyType and may finish the screen
        // straight away.
        SelfRepository.getInstance().fetchCertifyType(1)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::handleCertifyType, ServiceLocator.get(Logger.class)::error); //请求认证类型

        submitButton.setOnClickListener(this::onSubmitClicked); //按钮点击事件
        topImage.setOnClickListener(this::onPickClicked);
    }

    /**
     * 处理认证类型的返回结果
     */
    private void handleCertifyType(CertifyTypeBean bean) throws Exception {
        // The assignment inside the condition stores the flag and tests it in one step. A
        // non-manual result closes the page, and a manual one keeps it open.
        if (!(artificial = bean.getArtificial())) {           //不是人工认证就结束当前页面
            finish();
        }
    }

    /**
     * Static forwarders let callers outside the class reach the private click handlers.
     */
    public static void dispatchSubmitClick(MyRealRGAuthenticationActivity activity, View view) {
        activity.onSubmitClicked(view);
    }

    /**
     * 提交图片
     */
    private void onSubmitClicked(View view) {
        submitCertify();
    }

    public static void dispatchPickClick(MyRealRGAuthenticationActivity activity, View view) {
        activity.onPickClicked(view);
    }

    /**
     * 图片点击事件
     */
    private void onPickClicked(View view) {
        //判断当前是否是人工审核
        checkCertifyType();
    }

    /**
     * 判断当前是否是人工审核
     */
    public final void checkCertifyType() {
        // The button stays disabled during the check and permission request;
        // handleStoragePermission or onUploadFinished re-enables it.
        submitButton.setEnabled(false);
        SelfRepository.getInstance().fetchCertifyType(1)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::handleArtificialType, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * 判断当前是否是人工审核
     * 弹出授权
     */
    private void handleArtificialType(CertifyTypeBean bean) throws Exception {
        // Decides on the artificial field stored at creation, not on the bean from this fetch, and
        // closes the page if that flag is false.
        if (!artificial) {
            finish();
        } else {
            Log.d("提示", "当前为人工上传~");
            requestStoragePermission();
        }
    }

    /**
     * 请求权限
     */
    public void requestStoragePermission() {
        // The result goes to handleStoragePermission on the main thread; errors only print a stack
        // trace.
        ServiceLocator
                .get(MessageService.class)
                .request(new PermissionRequest("STORAGE", true, false))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::handleStoragePermission, Throwable::printStackTrace);
    }

    /**
     * 拿到权限后的处理
     */
    private void handleStoragePermission(Boolean granted) throws Exception {
        // Only a granted permission opens the picker; a denial re-enables the button and shows a
        // toast.
        if (granted) {
            //只有拥有选取图片权限之后才会打开选取页面
            resetSelection(); //打开选取页面
        } else {
            ToastUtil.getInstance().showToast("请赋予权限才可继续操作哦~");
            submitButton.setEnabled(true);
        }
    }

    /**
     * 调用图片选择器
     */
    public final void resetSelection() {
        // Clears the previous choice and restores the gender artwork, so a pick that yields no
        // media leaves no stale photo behind.
        selectedMedia = null;
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null && user.getGender() == 0) {
            topImage.setImageResource(R.mipmap.app_real_authentication_top_nv);
        } else {
            topImage.setImageResource(R.mipmap.app_real_authentication_top_nan);
        }
        // onStop runs before the media load is subscribed. doOnSubscribe then calls
        // onUploadFinished at subscription time, which calls onStart and re-enables the button.
        ServiceLocator.get(StartStopCallback.class).onStop();
        ServiceLocator.get(MediaSourceProvider.class)
                .sourceForActivity(this)
                .loadAllMedia()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .doOnSubscribe(disposable -> onUploadFinished())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onImagePicked, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * 拿到选取图片后的处理
     */
    private void onImagePicked(ApiResult result) throws Exception {
        // The payload is cast to LocalMedia; null data returns early, so selectedMedia stays null
        // and submission is blocked.
        LocalMedia media = (LocalMedia) result.getData();
        if (media == null) {
            return;
        }
        selectedMedia = media;
        // Shows the file at the media's real path in topImage, so the chosen photo replaces the
        // example artwork.
        ImageLoader.getInstance().displayImage(this, media.getRealPath(), topImage, 0, null);
    }

    /**
     * 隐藏等待
     */
    public static void hideLoading() throws Exception {
        // Static so it can serve as the doFinally action in submitCertify.
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * 提交认证资料
     */
    public final void submitCertify() {

        // Without a picked photo, submission only writes a debug log, and the button stays
        // enabled.
        if (selectedMedia == null) {
            ServiceLocator.get(Logger.class)
                    .debug("请先点击示例图片选取图片认证");
            return;
        }
        // A list of one converted upload entry, built from the single selected photo.
        List<MediaFile> list = new ArrayList<>(1);
        list.add(MediaUploadInfoConverter.toUploadInfo(selectedMedia));
        submitButton.setEnabled(false);
        // Paired with the onStart in hideLoading, which runs once the upload terminates.
        ServiceLocator.get(StartStopCallback.class).onStop();
        // doFinally runs hideLoading once the upload succeeds, fails or is disposed, balancing the
        // onStop call just above.
        SelfRepository.getInstance().uploadImages(list, null)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(MyRealRGAuthenticationActivity::hideLoading)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::uploadImage, error -> {
                    // A failed upload re-enables the button so the user can submit again.
                    submitButton.setEnabled(true);
                    ServiceLocator.get(Logger.class).error(error);
                });
    }

    private void uploadImage(List<String> picUrl) throws Exception {
        // Only the first uploaded URL is sent for the certify id; a null or empty list just
        // re-enables the button.
        if (picUrl != null && !picUrl.isEmpty()) {
            SelfRepository.getInstance().fetchCertifyId(picUrl.get(0))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onCertifySubmitted, error -> {
                        submitButton.setEnabled(true);
                        ServiceLocator.get(Logger.class).error(error);
                    });
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * 人工认证提交后触发
     */
    private void onCertifySubmitted(IdBean bean) throws Exception {
        // A null bean or an empty certify id is logged as failure, and anything else as success.
        // The page closes in both cases.
        if (bean == null
                || StringEmptyChecker.isEmpty(bean.getCertifyId())) {
            ServiceLocator.get(Logger.class).info(getString(R.string.app_authentication_fail));
        } else {
            ServiceLocator.get(Logger.class).info(getString(R.string.app_authentication_post_success));
        }
        finish();
    }

    /**
     * 选取图片结束后触发
     */
    private void onUploadFinished() throws Exception {
        // Runs from doOnSubscribe in resetSelection, as soon as media loading is subscribed rather
        // than after a photo is picked.
        submitButton.setEnabled(true);
        //关闭等待动画
        ServiceLocator.get(StartStopCallback.class).onStart();
    }
}
