/*
 * Shows certification and real-person prompts in response to events delivered through
 * LoginManager's client, placing them over the top activity at the time of each event. A
 * certification prompt takes one of two forms. It either fetches an agreement text and shows it in
 * a tie dialog before navigating to authentication, or it shows a fixed white dialog. Real-person
 * prompts use a white dialog that leads to real-person authentication. White dialogs are tracked
 * one per activity in weak maps, and their dismiss listeners clear the map entry so a later event
 * can show a fresh dialog.
 */
package app.notify;

import app.bean.TieInfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.CommonTieDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;
import app.user2.LoginManager;

import dispose.AutoDisposeHelper;

import app.holder.NeedCertifyEvent;
import app.holder.NeedRealPersonEvent;

import app.json.JsonReader;

import app.api.Logger;

import app.inject.ServiceLocator;

import schedulers.SchedulerProvider;

import app.navigation.AppNavigator;

/*
 * @描述: 认证对话框管理
 */
public class CertifyDialogManager {
    public static CertifyDialogManager instance;
    /**
     * Weak keys release entries once the activity is collected; an entry means that activity's
     * dialog is currently open.
     */
    public final WeakHashMap<Activity, CommonWhiteDialog> certifyDialogs = new WeakHashMap<>();
    public final WeakHashMap<Activity, CommonWhiteDialog> realPersonDialogs = new WeakHashMap<>();

    public CertifyDialogManager() {
        LoginManager.getInstance()
                .getClient().
                register(this);
    }

    public static CertifyDialogManager getInstance() {
        if (instance == null) {
            instance = new CertifyDialogManager();
        }
        return instance;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedCertify(NeedCertifyEvent needCertify) {

        // Logs the event as JSON, then prompts on whichever activity is on top.
        Log.d("认证", "收到认证事件"+ JsonReader.toJson(needCertify));
        showCertifyDialog(ActivityUtils.getTopActivity(), needCertify.isShowSelfCert());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedRealPerson(NeedRealPersonEvent needRealPerson) {
        showRealPersonDialog(ActivityUtils.getTopActivity());
    }

    public void showCertifyDialog(Activity activity,boolean isShowSelfCert) {


        // The self-cert path loads the agreement list and is disposed when the activity is
        // destroyed. The cast requires the activity to be a LifecycleOwner; otherwise it throws
        // ClassCastException.
        if (isShowSelfCert) {
            ConfigManager.getInstance()
                    .fetchAgreementList()
                    .observeOn(SchedulerProvider.main())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from((LifecycleOwner) activity, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(tie -> showCertifyTie(activity, tie), ServiceLocator.get(Logger.class)::error);

        } else {

            CommonWhiteDialog certifyDialog = certifyDialogs.get(activity);
            // Only one white certify dialog is allowed per activity; while one is open, further
            // events are ignored.
            if (certifyDialog == null) {
                certifyDialog = new CommonWhiteDialog(activity);
                certifyDialog.setTitleText(Utils.getApp().getString(R.string.app_common_dialog_title));
                certifyDialog.setContentText(Utils.getApp().getString(R.string.app_dialog_certify_content));
                certifyDialog.setOnDismissListener(dialog -> onCertifyDismissed(activity, dialog));
                certifyDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                    @Override
                    public void onConfirm(CommonWhiteDialog dialog) {
                        dialog.dismiss();
                        // isShowSelfCert is always false on this branch, so authentication opens
                        // with the flag off.
                        AppNavigator.getInstance().toAuthenticationWithFlag(activity, isShowSelfCert);
                    }

                    @Override
                    public void onCancel(CommonWhiteDialog dialog) {
                        dialog.dismiss();
                    }
                });
                certifyDialog.show();
                certifyDialogs.put(activity, certifyDialog);
            }
        }
    }

    /**
     * A missing tie, missing content, or a tie not marked to show sends the user straight to
     * authentication with the flag on. The tie dialog is not recorded in any map, so each call
     * opens a new one.
     */
    private void showCertifyTie(Activity activity, TieInfo tie) throws Exception {
        if (tie == null || tie.getContent() == null || !tie.isShow()) {
            //跳转认证
            AppNavigator.getInstance().toAuthenticationWithFlag(activity, true);
        } else {
            CommonTieDialog commonTieDialog = new CommonTieDialog(activity);
            commonTieDialog.setContentText(tie.getContent());
            commonTieDialog.showButtons();
            commonTieDialog.setListener(new CommonTieDialog.TieListener() {
                @Override
                public void onConfirm(CommonTieDialog dialog) {
                    dialog.dismiss();
                    AppNavigator.getInstance().toAuthenticationWithFlag(activity, true);
                }

                @Override
                public void onCancel(CommonTieDialog dialog) {
                    dialog.dismiss();
                }
            });
            commonTieDialog.show();
        }
    }

    /**
     * Clears the map entry whenever the dialog goes away by any route, including its own buttons.
     */
    private void onCertifyDismissed(Activity activity, DialogInterface dialog) {
        dismissCertifyDialog(activity);
    }

    /**
     * Does nothing if no certify dialog is recorded for the activity.
     */
    public final void dismissCertifyDialog(Activity activity) {
        CommonWhiteDialog dialog = certifyDialogs.get(activity);
        if (dialog != null) {
            dialog.dismiss();
            certifyDialogs.remove(activity);
        }
    }


    public void showRealPersonDialog(Activity activity) {
        CommonWhiteDialog realPersonDialog = realPersonDialogs.get(activity);
        // Same one-per-activity rule as the certify dialog, keyed in realPersonDialogs.
        if (realPersonDialog == null) {
            realPersonDialog = new CommonWhiteDialog(activity);
            realPersonDialog.setTitleText(Utils.getApp().getString(R.string.app_my_wallet_dialog_real_person_title));
            realPersonDialog.setContentText(Utils.getApp().getString(R.string.app_my_wallet_dialog_real_person_content));
            realPersonDialog.setOnDismissListener(dialog -> onRealPersonDismissed(activity, dialog));
            realPersonDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                    AppNavigator.getInstance().toMyRealAuthentication(activity);
                }

                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }
            });
            realPersonDialog.show();
            realPersonDialogs.put(activity, realPersonDialog);
        }
    }

    /**
     * Keeps realPersonDialogs in step with dialogs closed from their buttons or by the system.
     */
    private void onRealPersonDismissed(Activity activity, DialogInterface dialog) {
        dismissRealPersonDialog(activity);
    }

    /**
     * Returns quietly when nothing is recorded for the activity.
     */
    public final void dismissRealPersonDialog(Activity activity) {
        CommonWhiteDialog dialog = realPersonDialogs.get(activity);
        if (dialog != null) {
            dialog.dismiss();
            realPersonDialogs.remove(activity);
        }
    }
}
