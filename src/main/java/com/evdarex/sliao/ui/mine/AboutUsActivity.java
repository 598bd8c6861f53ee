/*
 * Shows the app's about screen: a version line built from the installed app's version name and
 * code, a back arrow that closes the activity, and two buttons that open web pages. The page URLs
 * come from the cached server config. The static handle methods forward a view to the private open
 * methods, so code outside the class can trigger them.
 */
package com.evdarex.sliao.ui.mine;

import com.blankj.utilcode.util.AppUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.mine.click.AboutUsPrivacyPolicyListener;
import app.mine.click.AboutUsUserAgreementListener;
import app.navigation.AppNavigator;
import text.StringFormatter;
import app.user2.ConfigManager;

import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

public class AboutUsActivity extends BaseActivity {
    public ImageView backButton;
    public TextView versionText;
    public Button userAgreementButton;
    public Button privacyPolicyButton;

    /**
     * Static forwarder that lets code outside the activity reach the private openUserAgreement;
     * handlePrivacyPolicyClick does the same for openPrivacyPolicy.
     */
    public static void handleUserAgreementClick(AboutUsActivity activity, View view) {
        activity.openUserAgreement(view);
    }

    public static void handlePrivacyPolicyClick(AboutUsActivity activity, View view) {
        activity.openPrivacyPolicy(view);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_about_us;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        versionText = findViewById(R.id.tv_app_version);
        userAgreementButton = findViewById(R.id.btn_user_agreement);
        privacyPolicyButton = findViewById(R.id.btn_privacy_policy);
        backButton = findViewById(R.id.iv_header_back);
        // The back arrow only calls finish, so the user returns to whatever activity is below this
        // one.
        backButton.setOnClickListener(view -> onBackClick(view));
        // The version string resource must take two format arguments, filled in order with
        // AppUtils.getAppVersionName() and then AppUtils.getAppVersionCode().
        versionText.setText(StringFormatter.format(
                getString(R.string.app_about_us_version),
                AppUtils.getAppVersionName(),
                AppUtils.getAppVersionCode()));

        userAgreementButton.setOnClickListener(new AboutUsUserAgreementListener(this));

        privacyPolicyButton.setOnClickListener(new AboutUsPrivacyPolicyListener(this));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void openUserAgreement(View view) {
        // The URL is read from the cached server config at tap time, so getCachedServerConfig()
        // and getData() must be non-null when the button is pressed. The localized string becomes
        // the web page's title.
        AppNavigator.getInstance().toWebWithTitle(this, ConfigManager.getInstance().getCachedServerConfig().getData().getUserAgreement(), getString(R.string.app_about_us_user_agreement));
    }

    private void openPrivacyPolicy(View view) {
        AppNavigator.getInstance().toWebWithTitle(this, ConfigManager.getInstance().getCachedServerConfig().getData().getPrivacyPolicy(), getString(R.string.app_about_us_privacy_policy));
    }
}
