/*
 * Account closure screen. It loads the closure agreement, whose URL comes from the cached server
 * config, into a WebView. The back arrow and the system back key first step back through the
 * WebView history and only then leave. Confirming requires the agreement checkbox, then a
 * confirmation dialog, and only then is closeAccount sent. StartStopCallback.onStop is called
 * before that request and onStart after it ends. Static nested listeners and static methods
 * forward the clicks to the private instance methods.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.user2.ConfigManager;
import app.user2.MainRepository;

import schedulers.SchedulerProvider;

import dispose.AutoDisposeHelper;

/**
 * 注销账号
 */
public class CancellationActivity extends BaseActivity {

    public WebView webView;
    public ImageView backIcon;
    public TextView titleView;
    public CheckBox agreeCheckBox;
    public Button confirmButton;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_cancellation;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        webView = findViewById(R.id.web_view);
        backIcon = findViewById(R.id.iv_return);
        titleView = findViewById(R.id.tv_title);
        agreeCheckBox = findViewById(R.id.box_check_agree);
        confirmButton = findViewById(R.id.btn_confirm);


        // The listener holds the activity explicitly and calls back through the static
        // onBackIconClick.
        backIcon.setOnClickListener(new CancellationBackClickListener(this));

        WebSettings webSettings = webView.getSettings();
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // 缩放操作
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持js打开新窗口
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局
        webSettings.setDisplayZoomControls(false); // 缩放操作条

        webSettings.setJavaScriptEnabled(true); // 支持js脚本
        webSettings.setAllowFileAccess(false);// 不允许访问文件数据
        webSettings.setBuiltInZoomControls(false); //关闭内置缩放

        // The screen density picks the default zoom. 240, 320 (DENSITY_XHIGH) and 213 (DENSITY_TV)
        // give FAR, 160 gives MEDIUM and 120 gives CLOSE. Any other value, e.g. 480, falls through
        // to MEDIUM.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        if (mDensity == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }


        // With a plain WebViewClient, links open inside this WebView rather than in a browser.
        // That is what builds the history that goBackInWebView walks.
        webView.setWebViewClient(new WebViewClient());


        titleView.setText(R.string.app_activity_cancellation);
        // The URL is read from the already cached server config; it is not fetched here.
        String userCloseAgreement = ConfigManager.getInstance().getCachedServerConfig().getData().getUserCloseAgreement();
        webView.loadUrl(userCloseAgreement);


        confirmButton.setOnClickListener(new CancellationConfirmClickListener(this));
    }

    private void navigateBack(View v) {
        // A back step inside the agreement pages uses up the click; the screen closes only when
        // there is no history left.
        if (goBackInWebView()) {
            return;
        }
        finish();
    }

    private void requestCancellation(View v) {

        // Without the agreement ticked, only a toast is shown and no dialog opens.
        if (!agreeCheckBox.isChecked()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_cancellation_toasty_context);
            return;
        }


        showConfirmDialog();
    }


    public final void showConfirmDialog() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setTitleText(getString(R.string.app_activity_cancellation_dialog_title));
        dialog.setContentText(getString(R.string.app_activity_cancellation_dialog_context));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                // Only this button starts the closure. The dialog is dismissed right after the
                // request is started, not after it completes.
                runCancellation(CancellationActivity.this);
                dialog.dismiss();
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public final void cancelAccount() {
        // onStop is called before the request. The doFinally below calls onStart when the request
        // succeeds, fails, or is disposed at ON_DESTROY, so the two calls stay paired.
        ServiceLocator.get(StartStopCallback.class).onStop();
        MainRepository.getInstance()
                .closeAccount()
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(CancellationActivity::logoutUser)
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(CancellationActivity::onCancellationSuccess, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Returns true when it handled the back step, so callers must not also finish or call super.
     */
    public final boolean goBackInWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (goBackInWebView()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // The WebView is destroyed when the view is torn down; the null check covers the case
        // where initWindow never assigned it.
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Static, so it holds the activity only through this field.
     */
    static class CancellationBackClickListener implements View.OnClickListener {

        CancellationActivity cancellationActivity;

        public CancellationBackClickListener(CancellationActivity cancellationActivity) {
            this.cancellationActivity = cancellationActivity;
        }

        @Override
        public void onClick(View view) {

            onBackIconClick(cancellationActivity, view);
        }
    }

    static class CancellationConfirmClickListener implements View.OnClickListener {
        CancellationActivity activity;

        public CancellationConfirmClickListener(CancellationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {

            onConfirmButtonClick(activity, view);
        }
    }

    public static void onBackIconClick(CancellationActivity activity, View view) {
        activity.navigateBack(view);
    }

    public static void onConfirmButtonClick(CancellationActivity activity, View view) {
        activity.requestCancellation(view);
    }

    public static void runCancellation(CancellationActivity activity) {
        activity.cancelAccount();
    }

    /**
     * Called as an Rx Action from doFinally, which is why it is declared to throw. It only calls
     * StartStopCallback.onStart, to match the onStop in cancelAccount.
     */
    public static void logoutUser() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Called as the success Consumer. Its only effect is a toast confirming the closure.
     */
    public static void onCancellationSuccess(Boolean ignored) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_activity_cancellation_toasty_cancellation);
    }


}
