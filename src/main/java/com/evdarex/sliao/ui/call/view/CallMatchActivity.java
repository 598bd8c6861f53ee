/*
 * Abstract screen for waiting on a random voice or video call match. The match type and auto-start
 * flag come from the launching extras or the saved state, and the type is passed through
 * ViewModelFactory to CallMatchViewModel, so it must be read before the view model is requested.
 * LiveData from the view model drives the return button, the avatar, both match buttons, the
 * rotating aperture and a timeout dialog. Each request to the view model calls
 * StartStopCallback.onStop first and onStart when the stream ends, and is disposed at ON_DESTROY.
 * Subclasses supply the layout and must assign the view fields before calling super.initWindow.
 */
package com.evdarex.sliao.ui.call.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.call.model.CallMatchViewModel;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.uikit.activity.LifecycleToastViewModelActivity;
import com.xiayueapp.love.R;

import app.dialog.ConfirmDialog;
import app.error2.CodedException;
import functions.Consumers;
import app.util.ImageLoader;
import app.inject.ServiceLocator;
import media.VideoModule;
import app.navigation.AppNavigator;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import app.api.Logger;
import app.api.StartStopCallback;

public abstract class CallMatchActivity extends LifecycleToastViewModelActivity<CallMatchViewModel> implements ConfirmDialog.ConfirmDialogListener {

    /**
     * The same keys are used for the launching extras and for onSaveInstanceState, so
     * initBeforeView can read either bundle.
     */
    public static final String argTypeKey = CallMatchActivity.class.getName() + ".arg_type";
    public static final String argAutoStartKey = CallMatchActivity.class.getName() + ".arg_auto_start";
    public static final String keyPrefix = CallMatchActivity.class.getName() + "_";
    /**
     * Fragment tag of the voice confirm dialog: showVoiceDialog uses it to avoid showing the
     * dialog twice, and onConfirm uses it to pick the action.
     */
    public static final String recordVoiceTag = keyPrefix + "record_voice";

    //Views
    public ImageView returnImage;
    /**
     * Subclasses fill these view fields in initWindow before calling super; the base initWindow
     * then attaches click listeners to them.
     */
    public ImageView avatarImage;
    public ImageView apertureImage;
    public Button matchButton;
    public Button cancelMatchButton;

    public TextView stateTipText;
    public TextView stateTipText2;
    //Variables
    public int matchType;
    /**
     * When true, initViewModel calls startMatch as soon as the observers are registered.
     */
    public boolean autoStart;
    /**
     * Created lazily by startRotation and reset to null when it ends or is stopped, so a later
     * start builds a fresh one.
     */
    public ObjectAnimator rotationAnimator;
    /**
     * Built on first use and then reused for every timeout show and dismiss.
     */
    public CommonWhiteDialog timeoutDialog;

    /**
     * Builds the extras this screen expects; for example, createArguments(2, true) opens a video
     * match that starts on its own.
     */
    public static Bundle createArguments(int matchType, boolean autoStart) {
        Bundle bundle = new Bundle();
        bundle.putInt(argTypeKey, matchType);
        bundle.putBoolean(argAutoStartKey, autoStart);
        return bundle;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);

        // Saved state wins over the intent extras. A missing type reads as 0, and startMatch
        // ignores that type without sending a request.
        Bundle intent = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        matchType = intent.getInt(argTypeKey);
        autoStart = intent.getBoolean(argAutoStartKey);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        // Keeps the display awake while the user waits for a match.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // These listeners need the view fields, which is why subclasses must assign them before
        // calling this method.
        returnImage.setOnClickListener(view -> exit());
        matchButton.setOnClickListener(view -> startMatch());
        cancelMatchButton.setOnClickListener(view -> cancelMatch());
    }

    @Override
    public Class<CallMatchViewModel> getViewModelClass() {
        return CallMatchViewModel.class;
    }

    @Override
    public void initViewModel() {
        super.initViewModel();

        CallMatchViewModel vm = getViewModel();

        ///////////结果监听
        vm.getSearching().observe(this, this::setReturnImageVisible);
        // Each LiveData drives one piece of UI; the observers are tied to this activity's
        // lifecycle.
        vm.getPortrait().observe(this, this::loadAvatar);
        vm.getMatching().observe(this, this::updateMatchState);
        vm.getShowCancel().observe(this, this::setMatchButtonVisible);
        vm.getShowAnimation().observe(this, this::setCancelMatchButtonVisible);
        vm.getShowTimeout().observe(this, this::onMatchingChanged);

        // Starting only after the observers are registered ensures the first state changes reach
        // the views.
        if (autoStart) {
            startMatch();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit, so a running match asks for confirmation before closing.
        exit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Because autoStart is saved too, a recreated activity whose launch asked for auto-start
        // calls startMatch again.
        outState.putInt(argTypeKey, matchType);
        outState.putBoolean(argAutoStartKey, autoStart);
    }

    private void setReturnImageVisible(Boolean value) {
        if (value) {
            returnImage.setVisibility(View.VISIBLE);
        } else {
            returnImage.setVisibility(View.GONE);
        }

    }

    private void loadAvatar(String portrait) {
        ImageLoader.getInstance().load(this, portrait, avatarImage, null);
    }

    private void updateMatchState(Boolean isMatching) {
        // While matching, the aperture spins and the matching tip is shown; otherwise the spin
        // stops and the idle tip returns.
        if (isMatching) {
            startRotation();
            stateTipText.setText(R.string.app_match_video_match_title_tip_matching);
        } else {
            stopRotation();
            stateTipText.setText(R.string.app_match_video_match_title_tip);
        }
    }

    private void setMatchButtonVisible(Boolean value) {
        matchButton.setVisibility(value? View.VISIBLE : View.GONE);
    }

    private void setCancelMatchButtonVisible(Boolean value) {
        cancelMatchButton.setVisibility(value? View.VISIBLE : View.GONE);
    }

    private void onMatchingChanged(Boolean show) {
        if (show) {
            showTimeoutDialog();
        } else {
            dismissTimeoutDialog();
        }
    }

    /**
     * Static entry points that take the activity and the clicked view and forward to the instance
     * method; the view argument is not used.
     */
    public static void onCancelMatchClickStatic(CallMatchActivity callMatchActivity, View view) {
        callMatchActivity.cancelMatch();
    }

    private void cancelMatch() {
        // doFinally calls onStart on success, on error and on disposal, so every onStop is paired.
        // The result is ignored and errors are only logged.
        ServiceLocator.get(StartStopCallback.class).onStop();
        getViewModel()
                .getMatchResult()
                .observeOn(SchedulerProvider.get())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    public static void onStartMatchClickStatic(CallMatchActivity callMatchActivity, View view) {
        callMatchActivity.startMatch();
    }

    // match type 1 is voice, 2 is video
    public final void startMatch() {
        if (matchType == 2) {
            boolean initVideo = ServiceLocator.get(VideoModule.class).isVideoInitialized();

            if (!initVideo) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_common_video_module_not_init);
                return;
            }
        } else if (matchType == 1) {
            boolean initVoice = ServiceLocator.get(VideoModule.class).isVoiceInitialized();

            if (!initVoice) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_common_voice_module_not_init);
                return;
            }
        } else {
            return;
        }
        ServiceLocator.get(StartStopCallback.class).onStop();
        getViewModel()
                .startMatch()
                .observeOn(SchedulerProvider.get())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), throwable -> {
                    // A CodedException with code 14 opens the voice dialog instead of being
                    // logged.
                    if (throwable instanceof CodedException
                            && ((CodedException) throwable).getCode() == 14) {
                        showVoiceDialog();
                    } else {
                        ServiceLocator.get(Logger.class).error(throwable);
                    }
                });
    }

    public final void startRotation() {
        // One full 360° turn every 2000 ms at a steady speed, repeated forever from 0, so the spin
        // has no visible jump.
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(apertureImage, "rotation", 0f, 360f);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setDuration(2000);
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // cancel also fires onAnimationEnd, so the field is cleared either way.
                    rotationAnimator = null;
                }
            });
        }
        // Calling start on an animator that is already running restarts it from the beginning.
        rotationAnimator.start();
        apertureImage.setVisibility(View.VISIBLE);
    }

    public final void stopRotation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        apertureImage.setVisibility(View.GONE);
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {

    }

    public static void onExitClickStatic(CallMatchActivity callMatchActivity, View view) {
        callMatchActivity.exit();
    }

    public final void exit() {
        // Only when showAnimation is exactly TRUE does the user get a confirm dialog; false or
        // null closes at once.
        if (Boolean.TRUE.equals(getViewModel().getShowAnimation().getValue())) {
            CommonWhiteDialog dialog = new CommonWhiteDialog(this);
            dialog.setContentText(getString(R.string.app_match_exit_dialog_content));
            dialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog dlg) {
                    dlg.dismiss();
                    // Confirming goes through finishMatch, so the view model finishes its work
                    // before the activity closes.
                    finishMatch();
                }

                @Override
                public void onCancel(CommonWhiteDialog dlg) {
                    dlg.dismiss();
                }
            });
            dialog.show();
        } else {
            finishMatch();
        }
    }

    public final void finishMatch() {
        // finish runs only when the result emits; on error the error is logged and the activity
        // stays open.
        ServiceLocator.get(StartStopCallback.class).onStop();
        getViewModel()
                .getMatchResult()
                .observeOn(SchedulerProvider.get())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(b -> finish(), ServiceLocator.get(Logger.class)::error);
    }

    public final void dismissTimeoutDialog() {
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
        }
    }

    public final void showTimeoutDialog() {
        // The dialog is built once with its buttons hidden; its confirm callback tells the view
        // model to clear the timeout.
        if (timeoutDialog == null) {
            timeoutDialog = new CommonWhiteDialog(this);
            timeoutDialog.setContentText(getString(R.string.app_match_timeout_content));
            timeoutDialog.hideButtons();
            timeoutDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    getViewModel().dismissTimeout();
                }

                @Override
                public void onCancel(CommonWhiteDialog dlg) {

                }
            });
        }
        timeoutDialog.show();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The factory carries matchType, so it must already have been read from the bundle.
        return new ViewModelFactory(matchType);
    }

    /**
     * Always builds a CallMatchViewModel; Class.cast throws ClassCastException if any other class
     * is requested.
     */
    public static class ViewModelFactory implements ViewModelProvider.Factory {
        public final int matchType;

        public ViewModelFactory(int matchType) {
            this.matchType = matchType;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return modelClass.cast(new CallMatchViewModel(matchType));
        }
    }

    public final void showVoiceDialog() {
        // showNow commits at once, so a second call right away finds the tag and does not stack
        // another dialog.
        if (getSupportFragmentManager().findFragmentByTag(recordVoiceTag) == null) {
            ConfirmDialog.newInstance(true, getString(R.string.app_common_dialog_title), getString(R.string.app_activity_match_voice_dialog_context), getString(R.string.app_voice_identify), null, null)
                    .showNow(getSupportFragmentManager(), recordVoiceTag);
        }
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        String tag = dialog.getTag();
        // Only the voice dialog tag is handled; any other tag throws an Error.
        if (tag.equals(recordVoiceTag)) {
            AppNavigator.getInstance().toVoiceIdentify(this);
        } else {
            throw new Error("Wrong common white dialog tag: " + tag);
        }
    }
}
