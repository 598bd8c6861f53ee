/*
 * Shows the user's tasks grouped into one-time, daily and weekly sections below a clickable header
 * banner, and lets the user act on a task or claim its reward. refreshTasks flattens the
 * repository's UserTaskList into one list, with a title row (id -2) before each non-empty group,
 * and hands it to the adapter, whose convert draws title rows and task rows differently. When the
 * one-time group's end time lies ahead, a CountDownTimer redraws that group's title row every
 * second. The list is loaded in initWindow and reloaded whenever a TaskListEvent arrives;
 * onViewDestroyed stops the timer and unregisters from the repository client.
 */
package com.evdarex.sliao.ui.home.userTask;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.holder.TaskListEvent;
import app.navigation.AppNavigator;
import task.UserTaskList;
import usertask.TaskCenterHelper;
import app.util.DensityUtils;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;

import java.util.ArrayList;
import java.util.List;

import text.StringFormatter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class UserTaskActivity extends BaseActivity {


    public CustomActionBar actionBar;
    public RecyclerView recyclerView;
    public View headerView;

    public BaseRadioAdapter<UserTaskList.UserTask, BaseViewHolder> adapter;
    public CountDownTimer countDownTimer;
    /**
     * Adds 8dp below and to the right of every row, the header included.
     */
    public final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = DensityUtils.dpToPx(8);
            outRect.right = DensityUtils.dpToPx(8);
        }
    };

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_user_task;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    public static void handleHeaderClick(UserTaskActivity activity, View view) {
        activity.openTaskCenter(view);
    }

    private void openTaskCenter(View view) {
        AppNavigator.getInstance().toUserShare(this);
    }

    public static void handleItemClick(UserTaskActivity activity, BaseQuickAdapter adapter, View view, int position) {
        activity.onTaskItemClick(adapter, view, position);
    }

    /**
     * The action depends on the task's status. Status 0 runs the task action for its type, status
     * 1 opens the claim dialog with the task's id, title and reward text, and status 2 does
     * nothing except for type -1, which still runs its action.
     */
    private void onTaskItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserTaskList.UserTask task = this.adapter.getItem(position);
        switch (task.getStatus()) {
            //未完成
            case 0:
                TaskCenterHelper.getInstance().handleTaskAction(this, task.getType());
                break;
            //可领取
            case 1:
                showObtainRewardDialog(task.getId(), task.getTitle(), task.getRewardText());
                break;
            //已完成
            case 2:
                switch (task.getType()) {
                    case -1:
                        TaskCenterHelper.getInstance().handleTaskAction(this, -1);
                        break;
                    default:
                        break;
                }
                break;
            default:
        }
    }

    @Override
    public void onViewDestroyed() {
        // Pairs with initWindow: the timer is cancelled so it stops calling notifyItemChanged, and
        // the subscription registered there is removed.
        super.onViewDestroyed();
        cancelCountDown();
        MainRepository.getInstance().getClient().unregister(this);
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        recyclerView = findViewById(R.id.rv_user_task);
        // Inflated with no parent, so its size comes from the layout params set before
        // addHeaderView (full width, 83dp).
        headerView = View.inflate(this, R.layout.app_item_mine_user_task_header, null);
        headerView.setOnClickListener(this::openTaskCenter);

        adapter = new BaseRadioAdapter<UserTaskList.UserTask, BaseViewHolder>(R.layout.app_item_mine_user_task) {
            @Override
            public void convert(@NotNull BaseViewHolder holder, UserTaskList.UserTask item) {
                // Title rows built by refreshTasks carry id -2. They show only the group name and,
                // when an end time lies ahead, a countdown, and they hide the arrow, progress,
                // content and red group.
                if (item.getId() == -2) {
                    holder.setGone(R.id.iv_next, true);
                    holder.setGone(R.id.tv_progress, true);
                    holder.setGone(R.id.tv_type_title, false);
                    holder.setGone(R.id.gp_red, true);
                    holder.setGone(R.id.tv_content, true);

                    holder.setText(R.id.tv_type_title, item.getTitle());
                    // Remaining time is recomputed from the server clock on every bind, so each
                    // per-second redraw from startCountDown shows a fresh value. refreshTasks sets
                    // an end time only on the one-time title row.
                    long remainingTime = item.getEndTime() - ConfigManager.getInstance().getServerTime();
                    if (remainingTime > 0) {
                        holder.setGone(R.id.tv_countdown, false);
                        // Converts milliseconds to hours, minutes and seconds. For example,
                        // 3,725,000 ms gives 3725 s: hour 1, 125 s left, minute 2, second 5. Hours
                        // are not capped at 24.
                        int remainingTimeSecond = (int) (remainingTime / 1000L);
                        int hour = remainingTimeSecond / 3600;
                        int temp = remainingTimeSecond - hour * 60 * 60;
                        int minute = temp / 60;
                        int second = temp - minute * 60;
                        holder.setText(R.id.tv_countdown, StringFormatter.format(getString(R.string.app_activity_user_task_countdown), hour, minute, second));
                    } else {
                        holder.setGone(R.id.tv_countdown, true);
                    }
                } else {
                    holder.setGone(R.id.iv_next, true);
                    holder.setGone(R.id.tv_type_title, true);
                    holder.setGone(R.id.tv_countdown, true);
                    holder.setGone(R.id.gp_red, false);
                    holder.setText(R.id.tv_task_title, item.getTitle());

                    // Layout depends on the task type. Types 37 and 38 show only progress,
                    // anchored under the title; type 39 shows content with progress anchored under
                    // it; other types show content only, pinned to the parent's bottom. Because
                    // rows are recycled, each branch writes the constraints it needs instead of
                    // relying on the inflated layout.
                    switch (item.getType()) {
                        case 37:
                        case 38:
                            holder.setGone(R.id.tv_content, true);
                            TextView progressTextView0 = holder.getView(R.id.tv_progress);
                            ConstraintLayout.LayoutParams params0 = (ConstraintLayout.LayoutParams) progressTextView0.getLayoutParams();
                            params0.topToBottom = R.id.tv_task_title;
                            progressTextView0.setLayoutParams(params0);
                            holder.setGone(R.id.tv_progress, false);
                            // Progress and total are truncated to int before formatting, so 2.7 of
                            // 5 shows as 2 of 5.
                            holder.setText(R.id.tv_progress, StringFormatter.format(getString(R.string.app_activity_user_task_progress), (int) item.getProgress(), (int) item.getTotal()));
                            break;
                        case 39:
                            holder.setGone(R.id.tv_content, false);
                            TextView taskContentTextView = holder.getView(R.id.tv_content);
                            ConstraintLayout.LayoutParams taskContentLayoutParams = (ConstraintLayout.LayoutParams) taskContentTextView.getLayoutParams();
                            // Clearing the bottom constraint lets the content size to its text so
                            // the progress line can sit below it; the default branch pins it back
                            // to the parent.
                            taskContentLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                            taskContentTextView.setLayoutParams(taskContentLayoutParams);
                            holder.setText(R.id.tv_content, item.getContent());
                            holder.setGone(R.id.tv_progress, false);
                            TextView progressTextView = holder.getView(R.id.tv_progress);
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressTextView.getLayoutParams();
                            params.topToBottom = R.id.tv_content;
                            progressTextView.setLayoutParams(params);
                            holder.setText(R.id.tv_progress, StringFormatter.format(getString(R.string.app_activity_user_task_progress_week), (int) item.getProgress(), (int) item.getTotal()));
                            break;
                        default:
                            holder.setGone(R.id.tv_progress, true);
                            holder.setGone(R.id.tv_content, false);
                            TextView taskContentTextView1 = holder.getView(R.id.tv_content);
                            ConstraintLayout.LayoutParams taskContentLayoutParams1 = (ConstraintLayout.LayoutParams) taskContentTextView1.getLayoutParams();
                            taskContentLayoutParams1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                            taskContentTextView1.setLayoutParams(taskContentLayoutParams1);
                            holder.setText(R.id.tv_content, item.getContent());
                            break;
                    }
                    TextView rewardTextView = holder.getView(R.id.tv_task_reward);
                    // The reward label depends on status: 0 shows the reward text with the red
                    // icon, 1 shows the claim text with the same icon, and 2 shows completed in
                    // the end colour with the icon removed. Statuses 0 and 1 set the icon again
                    // because a recycled row may have been drawn as completed.
                    switch (item.getStatus()) {
                        case 0:
                            rewardTextView.setText(item.getRewardText());
                            rewardTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.app_user_mine_task_reward_red_icon_1, 0);
                            rewardTextView.setTextColor(Color.parseColor("#D93F33"));
                            break;
                        case 1:
                            rewardTextView.setText(R.string.app_room_dialog_anchor_task_obtain);
                            rewardTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.app_user_mine_task_reward_red_icon_1, 0);
                            rewardTextView.setTextColor(Color.parseColor("#D93F33"));
                            break;
                        case 2:
                            rewardTextView.setText(R.string.app_common_completed);
                            rewardTextView.setTextColor(getResources().getColor(R.color.app_text_color_end));
                            rewardTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        adapter.setOnItemClickListener(this::onTaskItemClick);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(83)));
        adapter.addHeaderView(headerView);
        // Rows match by id and count as unchanged when equals holds. All title rows share id -2,
        // so they match one another by id and are told apart only through equals.
        adapter.setDiffCallback(new DiffUtil.ItemCallback<UserTaskList.UserTask>() {
            @Override
            public boolean areContentsTheSame(@NonNull UserTaskList.UserTask oldItem, @NonNull UserTaskList.UserTask newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(@NonNull UserTaskList.UserTask oldItem, @NonNull UserTaskList.UserTask newItem) {
                return oldItem.getId() == newItem.getId();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // With no animator, the per-second notifyItemChanged on the countdown row redraws in place
        // instead of running a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // First fill comes from the repository's current list; registering afterwards means later
        // changes arrive through onMoLiaoTaskListChanged.
        refreshTasks(MainRepository.getInstance().getUserTaskList());
        MainRepository.getInstance().getClient().register(this);
    }

    /**
     * 弹出领取对话框
     */
    public final void showObtainRewardDialog(long taskId, String rewardName, String rewardNum) {
        // isBatch is false and the task id is passed, so the dialog claims this single task
        // through MainRepository.getTaskReward.
        UserTaskObtainRewardDialog dialog = new UserTaskObtainRewardDialog(this, false, rewardName, rewardNum, Long.valueOf(taskId));
        dialog.setRewardCallback(this::onRewardResult);
        dialog.show();
    }

    /**
     * 领取结果
     */
    private void onRewardResult(UserTaskObtainRewardDialog dialog, int rewardType, double rewardNum) {
        // The claim dialog is closed before the success dialog opens, so only one of them is on
        // screen.
        dialog.dismiss();
        showRewardSuccess(this, rewardType, rewardNum);
    }

    /**
     * 弹出领取成功对话框
     */
    public final void showRewardSuccess(Activity activity, int rewardType, double rewardNum) {
        UserTaskObtainRewardSuccessfulDialog dialog = new UserTaskObtainRewardSuccessfulDialog(activity, rewardType, rewardNum);
        dialog.show();
    }

    /**
     * Restarts the timer for the given milliseconds with one-second ticks. Each tick and the
     * finish redraw adapter position 1. Position 0 is the header view, and refreshTasks only
     * starts the timer when the one-time group exists, so position 1 is that group's title row.
     */
    public final void startCountDown(long time) {
        cancelCountDown();
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long time) {
                adapter.notifyItemChanged(1);
            }

            @Override
            public void onFinish() {
                adapter.notifyItemChanged(1);
            }
        };
        countDownTimer.start();
    }

    public final void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Any running timer is cancelled first, so a new list without one-time tasks, or with an
     * expired end time, leaves no countdown running. The capacity adds 3 for up to three title
     * rows. The one-time group takes its end time from its first task only. Example: one-time [A,
     * B], daily empty and weekly [C] give [title, A, B, title, C].
     */
    public final void refreshTasks(UserTaskList userTaskList) {
        cancelCountDown();
        List<UserTaskList.UserTask> tasks = new ArrayList<>(userTaskList.getOnceTasks().size() + userTaskList.getDailyTasks().size() + userTaskList.getWeeklyTasks().size() + 3);
        if (!userTaskList.getOnceTasks().isEmpty()) {
            UserTaskList.UserTask userTask = new UserTaskList.UserTask();
            userTask.setId(-2);
            userTask.setTitle(getString(R.string.app_activity_user_task_title_once));
            userTask.setEndTime(userTaskList.getOnceTasks().get(0).getEndTime());
            tasks.add(userTask);
            tasks.addAll(userTaskList.getOnceTasks());
            long remainingTime = userTask.getEndTime() - ConfigManager.getInstance().getServerTime();
            if (remainingTime > 0) {
                startCountDown(remainingTime);
            }
        }

        if (!userTaskList.getDailyTasks().isEmpty()) {
            UserTaskList.UserTask userTask = new UserTaskList.UserTask();
            userTask.setId(-2);
            userTask.setTitle(getString(R.string.app_activity_user_task_title_daily));
            tasks.add(userTask);
            tasks.addAll(userTaskList.getDailyTasks());
        }

        if (!userTaskList.getWeeklyTasks().isEmpty()) {
            UserTaskList.UserTask userTask = new UserTaskList.UserTask();
            userTask.setId(-2);
            userTask.setTitle(getString(R.string.app_activity_user_task_title_weekly));
            tasks.add(userTask);
            tasks.addAll(userTaskList.getWeeklyTasks());
        }
        adapter.setList(tasks);
    }

    /**
     * Runs on the main thread through the EventBus subscription once the activity is registered
     * with the repository client, and rebuilds the whole list from the event's task list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoTaskListChanged(TaskListEvent event) {
        refreshTasks(event.getTaskList());
    }
}
