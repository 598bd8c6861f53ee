/*
 * Dialog that shows a reward's name and amount and, on confirm, claims it. requestReward picks one
 * of three paths: a batch claim through TaskManager.getRegisterAward; a single-task claim through
 * MainRepository.getTaskReward when taskId is set; or, with no id, an immediate callback with type
 * 1 and amount 0. Network results are observed on the main scheduler and passed to the
 * RewardCallback, which decides whether to close the dialog. Errors are logged and the dialog is
 * cancelled without calling the callback. Stopping the dialog disposes any pending request.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.user2.MainRepository;
import app.inject.ServiceLocator;
import app.api.Logger;
import app.api.StartStopCallback;
import app.task.RewardItem;
import app.task.TaskManager;

import schedulers.SchedulerProvider;

import io.reactivex.disposables.Disposable;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import text.StringFormatter;

public class UserTaskObtainRewardDialog extends BaseDialog {

    public final String rewardName;
    public final String rewardCount;
    public TextView rewardNameView;
    public Button confirmButton;
    public RewardCallback callback;
    public Disposable disposable;
    public final Long taskId;
    public final boolean isBatch;
    public TextView rewardNumView;
    public ConstraintLayout rootLayout;

    public UserTaskObtainRewardDialog(Activity context,boolean isBatch, String rewardName, String rewardCount, Long taskId) {
        super(context);
        this.isBatch = isBatch;
        this.rewardName = rewardName;
        this.rewardCount = rewardCount;
        this.taskId = taskId;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_user_task_obtain_reward;
    }

    @Override
    public void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        rewardNameView = findViewById(R.id.tv_reward_name);
        confirmButton = findViewById(R.id.btn_confirm);
        rewardNumView = findViewById(R.id.tv_reward_num);
        rootLayout = findViewById(R.id.cl_root);


        confirmButton.setOnClickListener(this::onConfirmClick);
        rewardNameView.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_user_task_obtain_reward_name), rewardName));
        rewardNumView.setText(rewardCount);
        // An empty or null count hides the amount and switches to the alternate background, so the
        // dialog shows just the name.
        if (TextUtils.isEmpty(rewardCount)) {
            rewardNumView.setVisibility(View.GONE);
            rootLayout.setBackgroundResource(R.mipmap.app_user_red_gift_bag_bg2);
        } else {
            rewardNumView.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundResource(R.mipmap.app_user_red_gift_bag_bg);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing here drops a request still in flight so its handlers don't run on a stopped
        // dialog; doFinally still runs on disposal, which calls onStart again.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public static void handleConfirmClick(UserTaskObtainRewardDialog userTaskObtainRewardDialog, View v) {
        userTaskObtainRewardDialog.onConfirmClick(v);
    }

    private void onConfirmClick(View v) {
        requestReward(isBatch);
    }

    public final void requestReward(boolean isBatch) {
        if (isBatch) {
            // onStop on the StartStopCallback is called before each request and onStart in
            // doFinally, which runs after success, error or disposal, so every started request is
            // paired with an onStart.
            ServiceLocator.get(StartStopCallback.class).onStop();
            disposable = TaskManager.getInstance()
                    .getRegisterAward()
                    .observeOn(SchedulerProvider.main())
                    .doFinally(() -> {
                        ServiceLocator.get(StartStopCallback.class).onStart();
                    })
                    .subscribe(
                            this::onRewardSuccess,
                            this::onRewardError
                    );
        } else {
            if (taskId != null) {
                ServiceLocator.get(StartStopCallback.class).onStop();
                disposable = MainRepository.getInstance()
                        .getTaskReward(taskId)
                        .observeOn(SchedulerProvider.main())
                        .doFinally(() -> {
                            ServiceLocator.get(StartStopCallback.class).onStart();
                        })
                        .subscribe(
                                this::onTaskRewardSuccess,
                                this::onTaskRewardError
                        );
            } else {
                // Without a task id there is nothing to request, so the callback receives type 1
                // and amount 0 at once; with no callback set, the tap does nothing.
                if (callback != null) {
                    callback.onRewardResult(UserTaskObtainRewardDialog.this, 1, 0);
                }
            }
        }
    }

    /**
     * Forwards the server's reward id and amount. The dialog stays open until the callback closes
     * it, as UserTaskActivity does by dismissing it.
     */
    private void onTaskRewardSuccess(RewardItem result) throws Exception {
        if (callback != null) {
            callback.onRewardResult(UserTaskObtainRewardDialog.this, result.getRewardId(), result.getRewardNum());
        }
    }

    /**
     * Failures are only logged; cancel closes the dialog, and the callback is not told.
     */
    private void onTaskRewardError(Throwable e) throws Exception {
        ServiceLocator.get(Logger.class).error(e);
        cancel();
    }


    private void onRewardSuccess(RewardItem result) throws Exception {
        if (callback != null) {
            callback.onRewardResult(UserTaskObtainRewardDialog.this, result.getRewardId(), result.getRewardNum());
        }
    }

    private void onRewardError(Throwable e) throws Exception {
        ServiceLocator.get(Logger.class).error(e);
        cancel();
    }

    public void setRewardCallback(RewardCallback callback) {
        this.callback = callback;
    }


    /**
     * Implemented by the caller to receive the claim outcome; the dialog itself is passed so the
     * receiver can close it.
     */
    public interface RewardCallback {

        /**
         * 领取结果
         *
         * @param dialog     对话框
         * @param rewardType 奖励类型
         * @param rewardNum  奖励数量
         */
        void onRewardResult(UserTaskObtainRewardDialog dialog, int rewardType, double rewardNum);

    }
}
