/*
 * Queues medal-obtained dialogs and shows them one at a time on the top activity, only while
 * mainVisible is true. Medal events append to pendingMedals in arrival order. showNextMedal shows
 * the head only when no dialog holds currentDialog, and each dismissal frees the slot and tries
 * the next. onActivityStarted sets visibility true for MainActivity and false for LoginActivity
 * and leaves it alone for any other activity. A logout empties the queue.
 */
package app.notify;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.user.widget.ObtainMedalDialog;
import com.evdarex.sliao.ui.verify.LoginActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.holder.LogoutEvent;
import app.holder.MedalGottenEvent;
import app.user2.LoginManager;
import app.user2.MainRepository;

public class MedalDialogQueue implements Application.ActivityLifecycleCallbacks {
    public static MedalDialogQueue INSTANCE;
    /**
     * FIFO list of medals waiting for a free slot and a visible main screen.
     */
    public final List<ConfigBean.Medal> pendingMedals;
    /**
     * Non-null while a medal dialog holds the single display slot.
     */
    public Dialog currentDialog;
    /**
     * Starts false, so medals only queue until a MainActivity start is seen.
     */
    public boolean mainVisible;

    public MedalDialogQueue() {
        pendingMedals = new ArrayList<>();
        LoginManager.getInstance().getClient().register(this);
        // The instance is registered on both clients so it receives LogoutEvent and
        // MedalGottenEvent.
        MainRepository.getInstance().getClient().register(this);
    }

    public static MedalDialogQueue getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MedalDialogQueue();
        }
        return INSTANCE;
    }

    private void onDialogDismissed(DialogInterface dialog) {
        // Freeing the slot before showNextMedal lets the next queued medal appear right after this
        // one closes.
        currentDialog = null;
        showNextMedal();
    }

    public final void showNextMedal() {
        // If two medals arrive while a dialog is open, both wait. The first dismissal shows the
        // first of them, and the next dismissal shows the second.
        if (mainVisible && currentDialog == null && !pendingMedals.isEmpty()) {
            showMedalDialog(pendingMedals.remove(0));
        }
    }

    public final void enqueueMedal(ConfigBean.Medal medal) {
        pendingMedals.add(medal); //添加至程序内缓存结构
        showNextMedal();
    }

    public final void setMainVisible(boolean mainVisible) {
        // An unchanged value returns early, so repeated starts of the same kind of activity do
        // nothing.
        if (this.mainVisible == mainVisible) {
            return;
        }
        this.mainVisible = mainVisible;
        showNextMedal();
    }

    public final void showMedalDialog(ConfigBean.Medal medal) {
        // The dialog attaches to whatever activity is on top at show time, which need not be the
        // MainActivity.
        currentDialog = new ObtainMedalDialog(ActivityUtils.getTopActivity(), medal);
        currentDialog.setOnDismissListener(this::onDialogDismissed);
        currentDialog.show();
    }

    /**
     * 主页或登录页启动时更新主页可见状态
     */
    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof MainActivity) {
            setMainVisible(true);
        } else if (activity instanceof LoginActivity) {
            setMainVisible(false);
        }
    }

    /**
     * 退出
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Pending medals are cleared. A dialog already showing stays but no longer holds the
        // slot, so its dismiss cannot clear a later dialog.
        pendingMedals.clear(); //将待显示徽章缓存清空
        if (currentDialog != null) {
            currentDialog.setOnDismissListener(null);
            currentDialog = null;
        }
    }

    /**
     * 收到徽章解锁事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMedalGotten(MedalGottenEvent event) {
        enqueueMedal(event.getMedal());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
