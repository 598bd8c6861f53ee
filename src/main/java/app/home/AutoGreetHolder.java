/*
 * Drives the home auto-greet control: a count label and an operate button whose texts follow the
 * greet state kept by AutoGreetManager. In state 0, a tap on the operate button runs a chain of
 * requests: getSettings, then hasPendingContent, then startGreet. A failed check ends the chain in
 * the intro, restrict or confirm dialog, and any other state calls stopGreet. Each request is
 * preceded by StartStopCallback.onStop, followed through doFinally by onStart, and disposed at the
 * owner's ON_DESTROY. The owner's resume and pause refresh the labels and register or unregister
 * the holder for GreetStateChangedEvent.
 */
package app.home;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.api.Logger;
import app.api.StartStopCallback;
import app.holder.GreetStateChangedEvent;
import app.inject.ServiceLocator;
import app.model2.SeatState;
import app.navigation.AppNavigator;
import app.user2.AutoGreetManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.home.widget.AutoGreetIntroDialog;
import com.evdarex.sliao.ui.home.widget.AutoGreetRestrictDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.ThreadMode;

public class AutoGreetHolder {
    public TextView countView;
    public TextView operateView;

    public AutoGreetHolder(LifecycleOwner lifecycleOwner, View view) {
        // Only a VISIBLE view (value 0) is wired; otherwise both TextView fields stay null and no
        // click listener or lifecycle observer is added.
        if (view.getVisibility() == 0) {
            this.countView = view.findViewById(R.id.tv_count);
            this.operateView = view.findViewById(R.id.tv_greet_operate);
            view.findViewById(R.id.tv_greet_operate).setOnClickListener(new GreetIntroClickListener(this));
            view.findViewById(R.id.iv_greet_info).setOnClickListener(new GreetInfoClickListener());
            // replaces the intro listener set on the same view above
            this.operateView.setOnClickListener(new GreetOperateClickListener(this, lifecycleOwner));
            // Routes the owner's lifecycle events to onLifecycleEvent, which acts only on
            // ON_RESUME and ON_PAUSE.
            lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onLifecycleEvent(source, event));
        }
    }

    /**
     * Static entry point called by GreetIntroClickListener; it forwards to the private
     * onIntroClick, which shows the intro dialog.
     */
    public static void onGreetIntroClick(AutoGreetHolder holder, View view) {
        holder.onIntroClick(view);
    }

    public static void onGreetInfoClick(View view) {
        openGreetPage(view);
    }

    /**
     * Static entry point called by GreetOperateClickListener, which supplies the owner used to
     * scope the requests started by the tap.
     */
    public static void onGreetOperateClick(AutoGreetHolder holder, LifecycleOwner lifecycleOwner, View view) {
        holder.onOperateClick(lifecycleOwner, view);
    }

    private void onIntroClick(View v) {
        showIntroDialog();
    }

    public static void openGreetPage(View v) {
        AppNavigator.getInstance().toGreetSetting(ActivityUtils.getTopActivity());
    }

    /**
     * This method, the next two and onStartGreetFinished each do only StartStopCallback.onStart;
     * each is the doFinally step of one request chain and balances the onStop issued just before
     * that request.
     */
    public static void onGreetStateDataFinished() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void onSettingsFinished() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void onStopGreetFinished() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * true means approved greeting content is ready, so greeting starts. false shows the confirm
     * dialog that leads to greet settings.
     */
    private void onSettingsLoaded(LifecycleOwner lifecycleOwner, Boolean opening) throws Exception {
        if (opening.booleanValue()) {
            ServiceLocator.get(StartStopCallback.class).onStop();
            // The value emitted by startGreet is discarded; only an error is acted on, by passing
            // it to Logger.error.
            AutoGreetManager.getInstance().startGreet().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(() -> onStartGreetFinished())
                    .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
            return;
        }
        showConfirmDialog();
    }

    /**
     * Second step of the start chain, given the SeatState from getSettings. An alert ends the
     * chain at the restrict dialog before any onStop, so no extra onStart is owed.
     */
    private void onGreetStateChecked(LifecycleOwner lifecycleOwner, SeatState state) throws Exception {
        if (state.hasAlert()) {
            showRestrictDialog(state);
            return;
        }
        ServiceLocator.get(StartStopCallback.class).onStop();
        // observeOn keeps the next step and any dialog on the main thread; if the owner is
        // destroyed first the request is disposed, and doFinally still runs onSettingsFinished.
        AutoGreetManager.getInstance().hasPendingContent().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(() -> onSettingsFinished())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(opening -> onSettingsLoaded(lifecycleOwner, opening), ServiceLocator.get(Logger.class)::error);
    }

    public static void onStartGreetFinished() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Example: in state 0 with call notify not yet open, the first tap only shows the intro
     * dialog, which sets the flag, so the second tap goes on to getSettings.
     */
    private void onOperateClick(LifecycleOwner lifecycleOwner, View v) {
        if (AutoGreetManager.getInstance().getGreetState() == 0) {
            if (!AutoGreetManager.getInstance().isCallNotifyOpen()) {
                showIntroDialog();
                return;
            }
            ServiceLocator.get(StartStopCallback.class).onStop();
            AutoGreetManager.getInstance().getSettings().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(() -> onGreetStateDataFinished())
                    .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(state -> onGreetStateChecked(lifecycleOwner, state), ServiceLocator.get(Logger.class)::error);
        } else {
            // Any non-zero state (paused or running) stops greeting directly, without any checks.
            ServiceLocator.get(StartStopCallback.class).onStop();
            AutoGreetManager.getInstance().stopGreet().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(() -> onStopGreetFinished())
                    .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
        }
    }

    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // The fetch result is not used here; the labels are set straight away from the cached
            // getGreetState, without waiting for the fetch.
            AutoGreetManager.getInstance().fetchGreetState().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(source, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
            updateGreetState(AutoGreetManager.getInstance().getGreetState());
            // Registration lasts from ON_RESUME to ON_PAUSE, so onAutoGreetStateChanged can update
            // the labels only while the owner is resumed.
            AutoGreetManager.getInstance().getClient().register(this);
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            updateGreetState(AutoGreetManager.getInstance().getGreetState());
            AutoGreetManager.getInstance().getClient().unregister(this);
        }
    }

    /**
     * State 0 picks the close text and any other value picks the idle texts; every call also
     * writes an error-level log line.
     */
    public final void updateGreetState(int state) {
        Log.e("tag", "state---------->" + state);
        if (state == 0) {
            setCloseText();
        } else {
            setIdleText();
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the TextView writes in
     * updateGreetState happen on the UI thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoGreetStateChanged(GreetStateChangedEvent event) {
        updateGreetState(event.getState());
    }

    public final void setIdleText() {
        this.countView.setText(R.string.app_home_auto_greet_idle);
        this.operateView.setText(R.string.app_home_auto_greet_idle_open);
    }

    /**
     * Only the operate label changes; countView keeps the text it last had.
     */
    public final void setCloseText() {
        this.operateView.setText(R.string.app_home_auto_greet_idle_close);
    }

    /**
     * Setting callNotifyOpen here is what lets the next operate tap in state 0 skip this dialog
     * and go to getSettings.
     */
    public final void showIntroDialog() {
        new AutoGreetIntroDialog(ActivityUtils.getTopActivity()).show();
        AutoGreetManager.getInstance().setCallNotifyOpen(true);
    }

    public final void showRestrictDialog(SeatState state) {
        new AutoGreetRestrictDialog(ActivityUtils.getTopActivity(), state).show();
    }

    /**
     * Confirm dismisses the dialog and opens greet settings from the top activity; the cancel
     * callback does nothing.
     */
    public final void showConfirmDialog() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(ActivityUtils.getTopActivity());
        dialog.setTitleText(Utils.getApp().getString(R.string.app_dialog_auto_greet_word_title));
        dialog.setContentText(Utils.getApp().getString(R.string.app_dialog_auto_greet_word_content));
        dialog.setConfirmText(Utils.getApp().getString(R.string.app_dialog_auto_greet_word_confirm));
        dialog.hideButtons();
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {


            @Override // com.evdarex.sliao.ui.widget.CommonWhiteDialog.WhiteListener
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                AppNavigator.getInstance().toGreetSetting(ActivityUtils.getTopActivity());
            }

            @Override // com.evdarex.sliao.ui.widget.CommonWhiteDialog.WhiteListener
            public void onCancel(CommonWhiteDialog dialog) {
            }
        });
        dialog.show();
    }
}
