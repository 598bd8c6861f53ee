/*
 * Offers a newcomer reward: it shows the amount and unit, and its confirm button claims the award
 * through MainRepository. Around each request, StartStopCallback.onStop is called before
 * subscribing and onStart in doFinally, so the two calls stay paired even when a request is
 * disposed. A successful claim logs a message and dismisses the dialog; a failure is only logged,
 * and the dialog stays open so the user can tap again. onStop disposes a pending request.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import io.reactivex.disposables.Disposable;
import app.inject.ServiceLocator;
import schedulers.SchedulerProvider;
import task.PrivateRoomState;
import text.StringFormatter;
import app.user2.MainRepository;
import app.util.SpannableTextBuilder;

public class NewUserGiftBagDialog extends BaseDialog {
    public final double rewardAmount;
    /**
     * 0 means the RMB unit, 1 the diamond unit, and any other value the liao_bi unit string.
     */
    public final int rewardType;

    public Button confirmButton;
    public Disposable requestDisposable;
    public TextView rewardView;

    private void onRequestSuccess(PrivateRoomState state) throws Exception {
        // The success text goes through the Logger's info channel.
        ServiceLocator.get(Logger.class).info(getContext().getString(R.string.app_dialog_new_user_gift_bag_receive_success));
        dismiss();
    }

    private void onRequestFinished() throws Exception {
        // Pairs with the onStop call made in requestGift; it also runs when the request is
        // disposed.
        ServiceLocator.get(StartStopCallback.class).onStart();
        requestDisposable = null;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_new_user_gift_bag;
    }

    public NewUserGiftBagDialog(Activity activity, int rewardType, double rewardAmount) {
        super(activity);
        this.rewardType = rewardType;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing runs doFinally, which balances the StartStopCallback and clears the field.
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        confirmButton = findViewById(R.id.btn_confirm);
        rewardView = findViewById(R.id.tv_reward);
        confirmButton.setOnClickListener(this::requestGift);

        // The type picks both the unit and the number format.
        String rewardUnit = rewardType == 0 ? getContext().getString(R.string.app_common_rmb) : (
                rewardType == 1 ? getContext().getString(R.string.app_common_diamond) : getContext().getString(R.string.app_common_liao_bi));
        // For example, type 0 with 5.0 shows "5.00" plus the RMB unit, and type 1 with 5.6 shows
        // "6" plus the diamond unit, because "%.0f" rounds.
        SpannableTextBuilder
                .with(rewardView)
                .append(StringFormatter.format(rewardType == 0 ? "%.2f" : "%.0f", rewardAmount))
                .append(rewardUnit)
                .create();
    }

    public void requestGift(View view) {
        // A repeated tap cancels the earlier claim first. That claim's doFinally calls onStart,
        // and the onStop below then starts the pair again.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }

        // Must come before subscribing so that it is always followed by the onStart in doFinally.
        ServiceLocator.get(StartStopCallback.class).onStop();
        requestDisposable = MainRepository.getInstance().claimNewcomerAward()
                                          .observeOn(SchedulerProvider.mainThread())
                                          .doFinally(this::onRequestFinished)
                                          .subscribe(this::onRequestSuccess, ServiceLocator.get(Logger.class)::error);
    }
}
