/*
 * Runs the real-person certification entry screen as a chain of asynchronous requests. On creation
 * it picks gender-specific artwork and fetches the certify type to set the artificial flag. On
 * every resume it refetches the certify state; for state 0 or 1 it shows a tip dialog, and
 * dismissing that dialog closes the screen. The submit button opens a tagged confirm dialog, and
 * confirming refetches the certify type. It then branches on the stored flag: either it asks for
 * the PHONE permission and starts AI verification, or it opens the manual photo upload screen.
 * Every subscription is bound to ON_DESTROY, so it is disposed together with the activity.
 */
package com.evdarex.sliao.ui.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyStateBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyTypeBean;
import com.evdarex.sliao.ui.widget.CommonTipDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;
import app.dialog.ConfirmDialog;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import permission.MessageService;
import permission.PermissionRequest;
import result.ApiResult;
import schedulers.SchedulerProvider;

import toast.ToastUtil;

import startup.AppInitializer;

import app.user2.SelfRepository;

public class MyRealAuthenticationActivity extends BaseActivity implements
        ConfirmDialog.ConfirmDialogListener {

    public CustomActionBar actionBar;
    /**
     * The class name prefix keeps the confirm dialog's fragment tag specific to this activity, so
     * lookups by CONFIRM_TAG find only this screen's dialog.
     */
    public final static String TAG_PREFIX = MyRealAuthenticationActivity.class.getName() + "_";
    public final static String CONFIRM_TAG = TAG_PREFIX + "confirm";
    /**
     * Stays false until applyArtificialFlag runs, so if the certify type request fails, the AI
     * verification branch is taken.
     */
    public Boolean artificial = false;    //是否是人工
    public ImageView topImage;
    public ImageView exampleImage;
    public Button submitButton;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_my_real_authentication;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        topImage = findViewById(R.id.iv_real_authentication_top);
        exampleImage = findViewById(R.id.iv_example);
        submitButton = findViewById(R.id.btn_to_real_authentication);
        actionBar.setStyle(getString(R.string.app_real_person_certify));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        //判断是男是女初始化View
        TUser user = SelfRepository.getInstance().getSelfUser();
        // Gender 0 selects the _nv artwork; any other gender, or no cached user, falls back to the
        // _nan artwork.
        if (user != null && user.getGender() == 0) {
            topImage.setImageResource(R.mipmap.app_real_authentication_top_nv);
            exampleImage.setImageResource(R.mipmap.app_real_authentication_example_nv);
        } else {
            topImage.setImageResource(R.mipmap.app_real_authentication_top_nan);
            exampleImage.setImageResource(R.mipmap.app_real_authentication_example_nan);
        }
        // This result is used only to store the artificial flag; an error is logged and leaves the
        // flag at its default.
        SelfRepository.getInstance().fetchCertifyType(1)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::applyArtificialFlag, ServiceLocator.get(Logger.class)::error); //请求认证类型

        submitButton.setOnClickListener(this::onSubmitClicked); //按钮点击事件
    }

    /**
     * 加载认证信息
     */
    public final void loadCertifyState(){
        // Called from onResume, so the state is checked again each time the screen returns to the
        // foreground, including after returning from the upload screen.
        SelfRepository.getInstance().fetchCertifyState()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showCertifyStateDialog, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * 处理点击认证按钮的返回结果
     */
    private void handleCertifyType(CertifyTypeBean bean) throws Exception {
        // The branch reads the artificial field stored at creation, not the bean passed in here.
        if (!artificial) {              //不是人工认证   直接发起AI认证
            ServiceLocator
                    .get(MessageService.class)
                    .request(new PermissionRequest("PHONE", false, false))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::handlePermissionResult, Throwable::printStackTrace);
        } else {      //人工认证就跳转到上传照片页面
            // Re-enables the button that checkCertifyType disabled before navigating away.
            submitButton.setEnabled(true);
            AppNavigator.getInstance().toMyRealRGAuthentication(this);
        }
    }

    /**
     * 处理请求返回的权限结果
     */
    private void handlePermissionResult(Boolean result) throws Exception {
        if (result) {
            //只有拥有权限后才能继续去发起认证
            //发起AI认证
            AppInitializer.getInstance().initThirdParty();
            // Third-party setup is run before the verification request. doOnSubscribe re-enables
            // the button as soon as the request is subscribed, and finishOnResult closes the
            // screen when any result arrives.
            SelfRepository.getInstance().startRealPersonVerify()
                    .subscribeOn(SchedulerProvider.io())
                    .doOnSubscribe(disposable -> submitButton.setEnabled(true))
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::finishOnResult, ServiceLocator.get(Logger.class)::error);
        } else {
            // Permission denied: re-enables the button so the user can retry, and shows a toast.
            submitButton.setEnabled(true);
            ToastUtil.getInstance().showToast("请赋予权限才可继续操作哦~");
        }

    }

    /**
     * 结束当前界面
     */
    private void finishOnResult(ApiResult result) throws Exception {
        // Any emitted ApiResult closes the screen; its content is not inspected.
        finish();
    }

    /**
     * 获取是否是人工认证
     */
    private void applyArtificialFlag(CertifyTypeBean bean) throws Exception {
        // Overwrites the flag each time a certify type arrives; only the creation-time fetch
        // routes here.
        artificial = bean.getArtificial();
    }

    /**
     * 认证审核提示弹窗
     */
    private void showCertifyStateDialog(CertifyStateBean bean) throws Exception {
        //已通过或者待审核状态再弹出
        if (bean.getState() == 1 || bean.getState() == 0){
            // Example: state 1 builds the text 您的认证已通过!, while state 0 builds the pending-review
            // text. Any other state shows nothing and leaves the screen usable.
            CommonTipDialog dialog = new CommonTipDialog(this);
            dialog.setTitle("认证提示~");
            dialog.setCancelable(true);
            String content = "您的认证" + (bean.getState() == 1 ? "已通过!" : "正在审核中!请留意助手消息!");
            dialog.setContentText(content);
            // The dialog is cancelable, so both a back press and the button dismiss it, and either
            // way the activity finishes. A certified or pending user therefore cannot stay on this
            // screen.
            dialog.setOnDismissListener(this::finishOnDialogDismiss);
            // The button listener only dismisses the dialog; closing the screen is left to the
            // dismiss listener above.
            dialog.setListener(MyRealAuthenticationActivity::dismissTipDialog);
            dialog.show();
        }
    }

    /**
     * 弹窗消失
     */
    public static void dismissTipDialog(CommonTipDialog dialog){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * 提示弹窗消失后退出界面
     */
    private void finishOnDialogDismiss(DialogInterface dialog){
        finish();
    }

    /**
     * Static forwarder that lets callers outside the class trigger the private submit handler.
     */
    public static void dispatchSubmitClick(MyRealAuthenticationActivity activity, View view) {
        activity.onSubmitClicked(view);
    }

    /**
     * 开始去认证按钮点击事件
     */
    private void onSubmitClicked(View view) {
        //弹出确认弹窗
        showConfirmDialog();
    }

    /**
     * 弹出确认弹窗
     */
    public final void showConfirmDialog() {
        // The tag lookup stops repeated taps from stacking dialogs. showNow commits synchronously,
        // so the next tap already finds the fragment.
        if (getSupportFragmentManager().findFragmentByTag(CONFIRM_TAG) == null) {
            ConfirmDialog
                    .newInstance(true,
                            getString(R.string.app_dialog_real_authentication_confirm_title),
                            getString(R.string.app_dialog_real_authentication_confirm_content),
                            getString(R.string.app_dialog_real_authentication_confirm_confirm),
                            getString(R.string.app_dialog_real_authentication_confirm_cancel),
                            null)
                    .showNow(getSupportFragmentManager(), CONFIRM_TAG);
        }
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        final String tag = dialog.getTag();
        // Only the dialog shown under CONFIRM_TAG is expected here; any other tag throws an Error.
        if (!CONFIRM_TAG.equals(tag)) {
            throw new Error("Wrong common white dialog tag: " + tag);
        } else {
            checkCertifyType();
        }
    }

    /**
     * 判断当前是否是人工审核
     */
    public final void checkCertifyType() {
        // The button stays disabled until one of the handleCertifyType branches or the permission
        // handling re-enables it.
        submitButton.setEnabled(false);
        SelfRepository.getInstance().fetchCertifyType(1)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::handleCertifyType, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        final String tag = dialog.getTag();
        // Cancelling sends the user to the edit information screen instead of simply closing the
        // dialog.
        if (!tag.equals(CONFIRM_TAG)) {
            throw new Error("Wrong common white dialog tag: " + tag);
        } else {
            AppNavigator.getInstance().toEditInformation(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume, not only the first one.
        loadCertifyState();
    }
}
