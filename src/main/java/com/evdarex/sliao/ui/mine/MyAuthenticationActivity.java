/*
 * Shows the state of two checks, certification and real-person verification, and the rewards
 * offered for them. Each onResume zips the self user and the task bonus into an Object array.
 * onUserAndBonusLoaded then uses the user's two flags either to show a done icon directly or to
 * ask the server for the current state. Server states map the same way for both checks: 1 shows
 * the done icon, 0 a waiting icon, and anything else hides the icon and shows the button. The
 * certification button first checks gender and real-person status, and may send the user to
 * real-person verification through a dialog.
 */
package com.evdarex.sliao.ui.mine;

import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyStateBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.user2.SelfRepository;
import app.user2.MainRepository;

import task.TaskBonus;

import app.navigation.AppNavigator;

import io.reactivex.Single;

import app.api.Logger;

import app.inject.ServiceLocator;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public class MyAuthenticationActivity extends BaseActivity {

    public CustomActionBar actionBar;

    public Button realAuthButton;
    public TextView realRewardView;
    public ImageView realOkView;



    public TextView rewardView;
    public Button authButton;
    public ImageView authOkView;

    /**
     * Null until the first load finishes. onAuthClick ignores taps while it is null.
     */
    public TUser currentUser;

    /**
     * Handles the fetchCertifyStatus result for the certification row. For example, state 0 shows
     * the waiting image and hides the button, while -1 hides the image and shows the button again.
     */
    private void updateAuthState(CertifyStateBean bean) throws Exception {
        if (bean.getState().intValue() == 1){
            authOkView.setImageResource(R.mipmap.app_authentication_icon_ok_bg);
            authOkView.setVisibility(View.VISIBLE);
            authButton.setVisibility(View.GONE);
        }else if (bean.getState().intValue() == 0){
            authOkView.setImageResource(R.mipmap.app_authentication_icon_wait_bg);
            authOkView.setVisibility(View.VISIBLE);
            authButton.setVisibility(View.GONE);
        }else {
            authOkView.setVisibility(View.GONE);
            authButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same mapping as updateAuthState, applied to the real-person row from fetchCertifyState.
     */
    private void updateRealAuthState(CertifyStateBean bean) throws Exception {
        if (bean.getState().intValue() == 1){
            realOkView.setImageResource(R.mipmap.app_authentication_icon_ok_bg);
            realOkView.setVisibility(View.VISIBLE);
            realAuthButton.setVisibility(View.GONE);
        }else if (bean.getState().intValue() == 0){
            realOkView.setImageResource(R.mipmap.app_authentication_icon_wait_bg);
            realOkView.setVisibility(View.VISIBLE);
            realAuthButton.setVisibility(View.GONE);
        }else {
            realOkView.setVisibility(View.GONE);
            realAuthButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unpacks index 0 as the user and index 1 as the bonus, the order in which packUserAndBonus
     * stores them.
     */
    private void onUserAndBonusLoaded(Object[] userAndBonus) throws Exception {
        currentUser = (TUser) userAndBonus[0];
        TaskBonus taskBonus = (TaskBonus) userAndBonus[1];

        if (currentUser.getIsCertified()) {
            // A certified user gets the icon without any server call, showing whatever image the
            // view already holds.
            authOkView.setVisibility(View.VISIBLE);
            authButton.setVisibility(View.GONE);
        } else {
            // These state requests are tied to ON_DESTROY, so they outlive a pause, unlike the
            // load that triggered them.
            SelfRepository.getInstance().fetchCertifyStatus()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::updateAuthState, ServiceLocator.get(Logger.class)::error);

        }
        if (currentUser.getIsRealPerson()) {
            realAuthButton.setVisibility(View.GONE);
            realOkView.setVisibility(View.VISIBLE);
        } else {
            SelfRepository.getInstance().fetchCertifyState()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::updateRealAuthState, ServiceLocator.get(Logger.class)::error);
        }

        // A reward line shows only when the bonus exists and the matching check is not done, so a
        // verified user never sees it.
        TaskBonus.BonusItem authBonus = taskBonus.getAuthBonus();
        if (authBonus != null && !currentUser.getIsCertified()) {
            rewardView.setText(authBonus.getText());
            rewardView.setVisibility(View.VISIBLE);
        } else {
            rewardView.setVisibility(View.GONE);
        }
        TaskBonus.BonusItem realBonus = taskBonus.getRealBonus();
        if (realBonus != null && !currentUser.getIsRealPerson()) {
            realRewardView.setVisibility(View.VISIBLE);
            realRewardView.setText(realBonus.getText());
        } else {
            realRewardView.setVisibility(View.GONE);
        }
    }

    public static void dispatchRealPersonClick(MyAuthenticationActivity activity, View view) {
        activity.openRealAuthentication(view);
    }

    private void openRealAuthentication(View view) {
        AppNavigator.getInstance().toMyRealAuthentication(this);
    }

    /**
     * Handles fetchCertifyStatus after a certification tap. State -1 opens the authentication
     * screen, 0 logs the failure string, and any other state does nothing.
     */
    private void handleRealAuthState(CertifyStateBean bean) throws Exception {
        if (bean.getState().intValue() == -1) {
            AppNavigator.getInstance().toAuthentication(this);
        } else if (bean.getState().intValue() == 0) {
            ServiceLocator.get(Logger.class).info(getString(R.string.app_authentication_fail));
        }
    }

    public static void dispatchAuthClick(MyAuthenticationActivity myAuthenticationActivity, View __) {
        myAuthenticationActivity.onAuthClick(__);
    }

    private void onAuthClick(View __) {
        if (currentUser == null) {
            return;
        }
        // A user who is not a verified real person and whose gender is neither 0 nor 1 gets the
        // dialog. Everyone else goes to the server state check. For example, gender 2 without
        // real-person status shows the dialog.
        if (!currentUser.getIsRealPerson() && currentUser.getGender() != 0  && 1 != currentUser.getGender()) {
            showRealPersonDialog();
        } else {
            SelfRepository.getInstance().fetchCertifyStatus()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::handleRealAuthState, ServiceLocator.get(Logger.class)::error);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_my_authentication;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle bundle) {
        super.initWindow(bundle);
       actionBar = findViewById(R.id.actionbar);

       realAuthButton = findViewById(R.id.btn_to_real_authentication);
       realRewardView = findViewById(R.id.tv_real_authentication_reward);
       realOkView = findViewById(R.id.iv_real_authentication_ok);

       rewardView = findViewById(R.id.tv_authentication_reward);
       authButton = findViewById(R.id.btn_authentication);
       authOkView = findViewById(R.id.iv_authentication);


       actionBar.setStyle(getString(R.string.app_activity_authentication_center));
       actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
       realAuthButton.setOnClickListener(view -> openRealAuthentication(view));
       authButton.setOnClickListener(view -> onAuthClick(view));
    }

    /**
     * Both requests must succeed for the zip to emit. If either fails, nothing is updated and the
     * error goes to the Logger. Because this is subscribed from onResume, the default lifecycle
     * scope disposes it at the matching ON_PAUSE.
     */
    public final void loadUserAndBonus() {
        Single.zip(SelfRepository.getInstance().fetchSelfUser(),
                MainRepository.getInstance().fetchTaskBonus(),
                MyAuthenticationActivity::packUserAndBonus)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MyAuthenticationActivity.this)))
                .subscribe(this::onUserAndBonusLoaded, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The array order is relied on by the casts in onUserAndBonusLoaded.
     */
    public static Object[] packUserAndBonus(TUser user, TaskBonus bonus) throws Exception {
        return new Object[] {user, bonus};
    }

    /**
     * Confirm dismisses the dialog and opens real-person verification. Cancel only dismisses.
     */
    public final void showRealPersonDialog() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setContentText(getString(R.string.app_activity_real_authentication_dialog_context));
        dialog.setConfirmText(getString(R.string.app_real_person_certify));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog1) {
                dialog1.dismiss();
                AppNavigator.getInstance().toMyRealAuthentication(MyAuthenticationActivity.this);
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog1) {
                dialog1.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reloads on every resume, so returning from a verification screen opened here shows the
     * current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadUserAndBonus();
    }
}
