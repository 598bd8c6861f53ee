/*
 * Hosts a WebView that loads a URL from the launch extras, showing either a fixed title or, when
 * none is given, the page's own title. JavaScript alert and confirm are shown as native dialogs,
 * and payment-app URL schemes are handed to external activities. A JsBridge object is exposed to
 * page scripts under the name moliao. File uploads run in order: requestFileChooser asks for
 * storage permission, launchFileChooser stores the WebView's callback and starts a system chooser,
 * and onActivityResult passes the result to handleFileChooserResult, which answers the callback
 * once and clears it. Back navigation walks page history, except on the customer-service URL.
 */
package com.evdarex.sliao.ui.common.web;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.util.UserSession;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import helper.IntentUtil;
import com.blankj.utilcode.util.StringUtils;
import app.inject.ServiceLocator;
import dispose.AutoDisposeHelper;
import permission.MessageService;
import permission.PermissionRequest;
import schedulers.SchedulerProvider;
import toast.ToastUtil;
import app.util.ActivityStarter;
import app.web.JsBridge;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebActivity extends BaseActivity {

    /**
     * Extra keys shared by createArguments, initBeforeView and onSaveInstanceState.
     */
    public static final String EXTRA_URL = WebActivity.class.getName() + ".url";
    public static final String EXTRA_TITLE = WebActivity.class.getName() + ".title";
    public WebView webView;
    public ImageView returnIcon;
    public TextView titleText;
    /**
     * Pending upload callback from the WebView, held from launchFileChooser until
     * handleFileChooserResult; null means no chooser is waiting.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public String url,title;
   /**
    * Builds the launch extras read back in initBeforeView.
    */
   public static Bundle createArguments(String url,String title){
       Bundle bundle=new Bundle();
       bundle.putString(EXTRA_URL,url);
       bundle.putString(EXTRA_TITLE,title);
       return bundle;
   }
    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_web;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state wins over intent extras; with neither, url and title stay null.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_URL);
            // The empty default lets onReceivedTitle fill the title bar when no title was passed.
            title = savedInstanceState.getString(EXTRA_TITLE,"");
        }
        Log.d("客服", "url: " + url);
        Log.d("客服", "title: " + title);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        webView = findViewById(R.id.web_view);
        returnIcon= findViewById(R.id.iv_return);
        titleText = findViewById(R.id.tv_title);
        returnIcon.setOnClickListener(this::onReturnClick);
        WebSettings webSettings = webView.getSettings();
        // Overview mode with a wide viewport fits pages to the screen width; LOAD_NO_CACHE makes
        // every load go to the network.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置支持http和https混合问题
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Pages loaded from file URLs get no access to other file or web origins, even with file
        // access turned on.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        {
            //显示网页标题
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // 显示Alert对话框
                    if (!isFinishing() && !isDestroyed()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this)
                                .setTitle("")
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok,
                                        (dialog, which) -> result.confirm()) // 确认按钮
                                .setCancelable(false);

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        return true;
                    }
                    return false;
                }
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    // 显示确认对话框
                    if (!isFinishing() && !isDestroyed()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this)
                                .setTitle("")
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok,
                                        (dialog, which) -> result.confirm()) // 确认按钮
                                .setNegativeButton(android.R.string.cancel,
                                        (dialog, which) -> result.cancel()) // 取消按钮
                                .setCancelable(false);

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        return true;
                    }
                    return false;
                }
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The page title is used only when no title was passed in.
                    if (StringUtils.isEmpty(WebActivity.this.title)) {
                        titleText.setText(title);
                    }

                }
                @Override
                public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback,
                                                 WebChromeClient.FileChooserParams fileChooserParams) {
                    // While finishing, the callback is answered with null at once so the WebView
                    // is not left waiting on it.
                    if (isFinishing() || isDestroyed()) {
                        filePathCallback.onReceiveValue(null);
                        return true;
                    }
                    Log.d("TAG", "触发文件上传: ");
                    // Permission and the chooser run asynchronously; the callback is answered
                    // later.
                    return WebActivity.this.requestFileChooser(filePathCallback, fileChooserParams);
                }
            });
        }
        if (!StringUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        //处理各种请求事件的。在这里处理最多的一个事件就是网页加载事件
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For each app scheme, the URL is opened externally and this page finishes only if
                // some activity can handle it. Otherwise, returning false lets the WebView try to
                // load it.
                if (url.startsWith("alipay")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (IntentUtil.canResolve(intent)) {
                        ActivityStarter.getInstance().startActivity(WebActivity.this, intent);
                        WebActivity.this.finish();
                        return true;
                    }
                    return false;
                }
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (IntentUtil.canResolve(intent)) {
                        ActivityStarter.getInstance().startActivity(WebActivity.this, intent);
                        WebActivity.this.finish();
                        return true;
                    }
                    return false;
                }
                if (url.startsWith("weixin://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (IntentUtil.canResolve(intent)) {
                        ActivityStarter.getInstance().startActivity(WebActivity.this, intent);
                        WebActivity.this.finish();
                        return true;
                    }
                    return false;
                }
                // Any other URL goes to the default handling, which loads it in this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        //设置Js可以调用的本地方法，后面为root名，其它方法在JsBridge中
        webView.addJavascriptInterface(new JsBridge(webView), "moliao");
        webView.loadUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public static void dispatchReturnClick(WebActivity webActivity, View view) {
        webActivity.onReturnClick(view);
    }

    private void onReturnClick(View view) {
        if (goBackIfPossible()) {
            return;
        }
        finish();
    }

    public final boolean goBackIfPossible() {
        // Back goes through history only when the loaded URL is not the customer-service URL. For
        // example, on a help page two links deep, it goes back one page; on the customer-service
        // URL, it returns false and the caller closes the screen.
        if (!Objects.equals(url, UserSession.getInstance().getCustomerService()) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public final void handleFileChooserResult(int resultCode, Intent intent) {
        // Ignores results when no chooser is waiting.
        if (filePathCallback == null) {
            return;
        }

        Uri[] imageUris = null;
        if (resultCode == RESULT_OK && intent != null) {
            try {
                // A multiple selection arrives as ClipData, which is checked first; a single pick
                // arrives through getData. For example, three picked images give a Uri array of
                // length 3.
                if (intent.getClipData() != null) {
                    ClipData clipData = intent.getClipData();
                    imageUris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        imageUris[i] = item.getUri();
                    }
                } else if (intent.getData() != null) {
                    Uri data = intent.getData();
                    imageUris = new Uri[]{data};
                }
            } finally {
                try {
                    filePathCallback.onReceiveValue(imageUris);
                } catch (Exception e) {
                    Log.e("TAG", "客服报错: " + e.getMessage());
                    e.printStackTrace();
                }
                filePathCallback = null;
            }
        } else {
            // On cancel or an empty result, the callback gets null, which tells the page the
            // upload was aborted.
            try {
                filePathCallback.onReceiveValue(imageUris);
            } catch (Exception e) {
                Log.e("TAG", "客服报错: " + e.getMessage());
                e.printStackTrace();
            }
            filePathCallback = null;
        }
    }
    public boolean requestFileChooser(final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
        // Records the outcome of this permission request.
        AtomicBoolean latestGranted = new AtomicBoolean(false);
        ServiceLocator.get(MessageService.class)
                .requestPermission(
                        new PermissionRequest(
                                "STORAGE",
                                true,
                                false
                        )
                )
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(granted -> onStoragePermissionResult(latestGranted, filePathCallback, fileChooserParams, granted), Throwable::printStackTrace);
        // Returning true tells the WebView this activity owns the callback.
        // onStoragePermissionResult or handleFileChooserResult answers it later.
        return true;
    }
    private void onStoragePermissionResult(AtomicBoolean latestGranted, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams, Boolean granted) throws Exception {
        // On denial, the callback is answered with null right away and a toast asks for the
        // permission.
        if (granted) {
            latestGranted.set(true);
            launchFileChooser(filePathCallback, fileChooserParams);
        } else {
            latestGranted.set(false);
            filePathCallback.onReceiveValue(null);
            ToastUtil.getInstance().show("请赋予权限才可继续操作哦~");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void launchFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Stored so onActivityResult can find it; it is cleared once answered.
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length != 0) {
            intent.setType(fileChooserParams.getAcceptTypes()[0]);
        } else {
            intent.setType("*/*");
        }

        if (StringUtils.isEmpty(intent.getType())) {
            intent.setType("*/*");
        }
        // The request code must match the one checked in onActivityResult.
        ActivityStarter.getInstance().startActivityForResult(
                this,
                Intent.createChooser(intent, getString(R.string.app_web_choose_file)),
                123899
        );
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a result with no pending callback, are passed to the superclass
        // only.
        if (requestCode == 123899 && filePathCallback != null) {
            handleFileChooserResult(resultCode, data);
        }
    }

    //返回监听
    @Override
    public void onBackPressed() {
        // Hardware back follows the same history rule as the return icon before closing.
        if (goBackIfPossible()) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        if (webView != null) {
            // The bridge is removed before destroy so scripts cannot reach it while teardown is in
            // progress.
            webView.removeJavascriptInterface("moliao");
            webView.destroy();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both values so initBeforeView restores the same page and title after recreation.
        outState.putString(EXTRA_URL,url);
        outState.putString(EXTRA_TITLE,title);
    }
}
