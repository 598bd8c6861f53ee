/*
 * Keeps the user's task list, register-activity info and sign-in info fetched from the server, and
 * turns them into several view values (task overview, featured task, current task, today items,
 * completable tasks, floating tip). Each kind of data is loaded through a lazy Single whose
 * success handler stores the result and then runs the matching refresh methods. Each refresh
 * builds a fresh value and passes it to a setter that stores it and notifies the registered
 * listeners only when it differs from the stored one. The pause/resume flags, the floating flag
 * and the user's gender decide which values are broadcast or returned. Login starts all three
 * fetches, a push with code 1017 refetches the task list and reports the completed task, and
 * logout cancels in-flight requests and resets every cached value.
 */
package app.task;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.sign.bean.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.sign.bean.SignInBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.dailyactivity.beans.RegisterAwardBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.dailyactivity.beans.RegisterInfoV2Bean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.RewardBean;
import com.evdarex.datacenter.notify.UserTaskCompletedNotify;

import app.dailyactivity.DailyActivityApi;
import app.error2.CodedException;
import app.holder.LoginEvent;
import app.holder.LogoutEvent;
import app.holder.MessageEvent;
import app.model2.MemberListResult;
import app.user.sign.SignApi;

import schedulers.SchedulerProvider;

import org.greenrobot.eventbus.Subscribe;

import functions.Consumers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import json.JsonParser;

import result.ApiResult;

import format.NumberFormatUtil;
import text.StringFormatter;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;
import app.user2.NotifyListener;
import app.user2.MainRepository;
import app.user2.LoginManager;
import app.user2.SelfRepository;
import app.user2.ShopManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import startup.StringRes;

import task.TaskV2Api;

import dispatch.ImTaskDispatcher;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * There is one shared instance, created by getInstance. The constructor hooks it into LoginManager
 * so that onNotify receives pushes. Every request observes on SchedulerProvider.mainThread(), so
 * the apply and refresh methods reached from responses run on the main thread.
 */
public class TaskManager implements NotifyListener
{public static final String TAG = "p0";

/**
 * Created on the first getInstance call. No code shown here replaces or clears it.
 */
public static TaskManager instance;

/**
 * Keyed by task type, not task id, because applyTaskList puts getTaskInfo().getType(). If two
 * tasks share a type, the later one in the list wins. The map is rebuilt on every applyTaskList
 * and cleared on logout.
 */
public final Map<Integer, ListV2Bean.TaskBean> tasksById = new HashMap<>();

/**
 * Priority order for refreshFeaturedTask. The first type in this order whose task is active and
 * still below its target becomes the featured task.
 */
public final int[] mainTaskIds = {30, 27, 16, 17, 18, 19, 20, 1};


/**
 * The same types in a different order, used by refreshCurrentTask. If 30 is finished and 27 and 16
 * are both open, the featured task is 27 but the current task is 16.
 */
public final int[] sideTaskIds = {30, 16, 17, 18, 19, 20, 27, 1};

/**
 * Set by pause and cleared only on logout. While true, setCurrentTask still stores values but
 * listeners hear nothing, and getCurrentTask returns null.
 */
public boolean paused = false;

/**
 * Types added to the today list by refreshTodayItems, in this order, after the register activity
 * entry. A type is added only while its task is active.
 */
public final int[] registerTaskIds = {30, 27, 17, 19, 16};

/**
 * The last list built by refreshTodayItems. It is empty when no entries exist or when every entry
 * has status 2.
 */
public List<ImTaskDispatcher> todayItems = Collections.emptyList();

/**
 * Set by resume and cleared on logout. While true, canNotifyTodayItems is false, so today-item
 * changes are stored but not broadcast, and getTodayItems returns a new empty list.
 */
public boolean pendingRefresh = false;

/**
 * Types that refreshCompletableTasks turns into CompletableTask entries. As a HashSet, its
 * iteration order, and so the list order, follows hashing rather than the order of the add calls
 * in the constructor.
 */
public final Set<Integer> watchedTypes = new HashSet<>();

public List<CompletableTask> completableTasks = Collections.emptyList();

/**
 * Set when getFloatingTask first hands out the tip. After that canShowFloating is false and
 * getFloatingTask returns null until logout resets the flag, so the tip is offered once per
 * session.
 */
public boolean floatingLoaded = false;

/**
 * Each notify loop iterates over a copy of listeners, so a callback may add a listener without
 * breaking the loop that is running. Callbacks run on the thread that called the setter.
 */
public interface Listener
{
    void onTaskStateChanged(TaskOverview state);

    void onCurrentTaskChanged(CurrentTaskItem current);

    void onFeaturedTaskChanged(TaskItem featured);

    void onTodayItemsChanged(List<ImTaskDispatcher> items);

    void onCompletableTasksChanged(List<CompletableTask> list);

    void onTaskCompleted(TaskCompletedInfo info);
}

/**
 * Notified in the order they were added. A listener added twice is called twice.
 */
public final List<Listener> listeners = new LinkedList<>();

/**
 * Starts as three empty lists, so getTaskState has a value to return before any data arrives.
 */
public TaskOverview taskState = new TaskOverview(Collections.emptyList(),
        Collections.emptyList(), Collections.emptyList());

public TaskItem featuredTask;

public CurrentTaskItem currentTask;

/**
 * Null before the first successful fetch and after logout. Several getters treat null as the cue
 * to start a fetch.
 */
public ListV2Bean taskList;

public RegisterInfoV2Bean registerInfo;

public MemberListResult signInfo;

/**
 * Each of these three fields holds the running request of its kind. A new request disposes the old
 * one first, and every handler sets the field back to null, so at most one request of each kind is
 * in flight.
 */
public Disposable taskListDisposable;

public Disposable registerInfoDisposable;

public Disposable signInfoDisposable;

/**
 * Holds the fire-and-forget subscriptions started by getters, handlers and event methods. Logout
 * replaces it, because a disposed CompositeDisposable immediately disposes anything added later.
 */
public CompositeDisposable disposables = new CompositeDisposable();

/**
 * Keyed by the milliseconds left when applyTaskList ran, so two tasks with the same remaining time
 * share one timer. All timers are cancelled and cleared at the start of every applyTaskList and on
 * logout.
 */
public final Map<Long, CountDownTimer> countDownTimers = new HashMap<>();

public TipInfo floatingTask;

/**
 * Only registers for pushes; no data is fetched here. Derived state stays empty until a getter,
 * onLogin or a notification triggers a fetch.
 */
public TaskManager()
{
    watchedTypes.add(16);
    watchedTypes.add(18);
    watchedTypes.add(19);
    watchedTypes.add(20);
    watchedTypes.add(34);
    watchedTypes.add(30);
    watchedTypes.add(36);
    LoginManager.getInstance().getClient().register(this);
    LoginManager.getInstance().addListener(this);
}

/**
 * Tells listeners the current task is gone but leaves currentTask stored. Only logout clears
 * paused again.
 */
public void pause()
{
    paused = true;
    for(Listener listener : new ArrayList<>(listeners))
    {
        listener.onCurrentTaskChanged(null);
    }
}

/**
 * Broadcasts an empty today list and sets pendingRefresh, which blocks further today-item
 * broadcasts until logout.
 */
public void resume()
{
    pendingRefresh = true;
    for(Listener listener : new ArrayList<>(listeners))
    {
        listener.onTodayItemsChanged(new ArrayList<>());
    }
}

/**
 * Returns the cached list at once. When no task list is loaded it also starts a fetch, so the
 * first call returns the initial empty list and the real list arrives later through
 * onCompletableTasksChanged.
 */
public List<CompletableTask> getCompletableTasks()
{
    if(taskList == null)
    {
        disposables.add(getTaskList().subscribe(Consumers.empty(),
                throwable -> Log.e(TAG, "refreshTasks exception", throwable)));
    }
    return completableTasks;
}

public static TaskManager getInstance()
{
    if(instance == null)
    {
        instance = new TaskManager();
    }
    return instance;
}

public void addListener(Listener listener)
{
    listeners.add(listener);
}

/**
 * The setters share one pattern: a value equal to the stored one, by its equals method, is
 * ignored. Refreshes with unchanged data therefore stay quiet.
 */
public final void setTaskState(TaskOverview state)
{
    if(Objects.equals(this.taskState, state))
    {
        return;
    }
    taskState = state;
    for(Listener listener : new ArrayList<>(listeners))
    {
        listener.onTaskStateChanged(state);
    }
}

public final void setFeaturedTask(TaskItem featuredTask)
{
    if(Objects.equals(this.featuredTask, featuredTask))
    {
        return;
    }
    this.featuredTask = featuredTask;
    for(Listener listener : new ArrayList<>(listeners))
    {
        listener.onFeaturedTaskChanged(featuredTask);
    }
}

/**
 * The list is stored even when the broadcast is blocked, so a later getTodayItems call made with
 * the gate open returns it.
 */
public final void setTodayItems(List<ImTaskDispatcher> todayItems)
{
    if(Objects.equals(this.todayItems, todayItems))
    {
        return;
    }
    this.todayItems = todayItems;
    if(canNotifyTodayItems())
    {
        for(Listener listener : new ArrayList<>(listeners))
        {
            listener.onTodayItemsChanged(todayItems);
        }
    }
}

/**
 * Stored even while paused, but broadcast only when canNotifyCurrent allows.
 */
public final void setCurrentTask(CurrentTaskItem current)
{
    if(Objects.equals(this.currentTask, current))
    {
        return;
    }
    this.currentTask = current;
    if(canNotifyCurrent())
    {
        for(Listener listener : new ArrayList<>(listeners))
        {
            listener.onCurrentTaskChanged(current);
        }
    }
}

public final void setCompletableTasks(List<CompletableTask> list)
{
    if(Objects.equals(this.completableTasks, list))
    {
        return;
    }
    this.completableTasks = list;
    for(Listener listener : new ArrayList<>(listeners))
    {
        listener.onCompletableTasksChanged(list);
    }
}

/**
 * Unlike the other setters, it tells no listener. The value is read only through getFloatingTask.
 */
public final void setFloatingTask(TipInfo tipInfo)
{
    if(Objects.equals(this.floatingTask, tipInfo))
    {
        return;
    }
    this.floatingTask = tipInfo;
}

/**
 * 任务总览
 */
public TaskOverview getTaskState()
{
    // Each call starts fresh task-list and sign-in fetches and returns the cached overview right
    // away. A fetch replacing one still running ends the old one with a request_cancelled error,
    // which the error consumer logs.
    disposables.add(getTaskList().subscribe(Consumers.empty(),
            throwable -> Log.e(TAG, "refreshTasks exception", throwable)));
    disposables.add(getSignInfo().subscribe(Consumers.empty(),
            throwable -> Log.e(TAG, "refreshSignInfo exception", throwable)));
    return taskState;
}

/**
 * Uses the cached list when one exists. Otherwise it fetches, and that path also updates all
 * derived state through applyTaskList before mapping.
 */
public Single<TaskGroups> observeTaskGroups()
{
    Single<ListV2Bean> task = taskList != null ? Single.just(taskList)
            : getTaskList();
    return task.map(TaskManager::buildTaskGroups);
}

/**
 * When the gate is closed, returns a new empty list rather than the stored items, and starts no
 * fetch.
 */
public List<ImTaskDispatcher> getTodayItems()
{
    if(canNotifyTodayItems())
    {
        if(taskList == null)
        {
            disposables.add(getTaskList().subscribe(Consumers.empty(),
                    throwable -> Log.e(TAG, "refreshTasks exception", throwable)));
        }
        return todayItems;
    }
    return new ArrayList<>();
}

public CurrentTaskItem getCurrentTask()
{
    if(canNotifyCurrent())
    {
        if(taskList == null)
        {
            disposables.add(getTaskList().subscribe(Consumers.empty(),
                    throwable -> Log.e(TAG, "refreshTasks exception", throwable)));
        }
        return currentTask;
    }
    return null;
}

/**
 * Only the first call while canShowFloating holds returns the tip. It sets floatingLoaded even
 * when floatingTask is still null because no list has loaded yet.
 */
public TipInfo getFloatingTask()
{
    if(canShowFloating())
    {
        if(taskList == null)
        {
            disposables.add(getTaskList().subscribe(Consumers.empty(),
                    throwable -> Log.e(TAG, "refreshTasks exception", throwable)));
        }
        floatingLoaded = true;
        return floatingTask;
    }
    return null;
}

/**
 * Entry point for new task data: it replaces the cached list, rebuilds the type map, restarts the
 * deadline timers and recomputes every derived value. Example: with server time 1000 and a
 * deadline of 61000, millis is 60000. One timer then fires after 60 s (its interval equals its
 * length, so onTick does nothing), and refreshAllState drops the task because isTaskActive is now
 * false. A deadline of -1 gives negative millis, so no timer is made.
 */
public final void applyTaskList(ListV2Bean taskList) {
    this.taskList
            = taskList;
    tasksById.clear();
    cancelCountDowns();
    long serverTime
            = ConfigManager.getInstance().getServerTime();
    for(ListV2Bean.TaskBean bean : taskList.getTasks())
    {
        // Indexed by type, so the refresh methods look tasks up by the type ids in the arrays
        // above.
        tasksById.put(bean.getTaskInfo().getType(), bean);
        final long millis = bean.getDeadline() - serverTime;
        // Refresh derived state once the task's deadline passes
        if(millis > 0 && !countDownTimers.containsKey(millis))
        {
            CountDownTimer timer = new CountDownTimer(millis, millis)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                }

                @Override
                public void onFinish()
                {
                    TaskManager.this.refreshAllState();
                }
            };
            timer.start();
            countDownTimers.put(millis, timer);
        }
    }
    // Runs after the map and timers are rebuilt, so every refresh sees the new list.
    refreshAllState();
}

/**
 * Each refresh reads only the cached data and server time and does not use another refresh's
 * output. The order decides only which listener callback comes first.
 */
public final void refreshAllState() {
    refreshTaskState();
    refreshFeaturedTask();
    refreshCurrentTask();
    refreshTodayItems();
    refreshCompletableTasks();
    refreshFloatingTask();
}
/**
 * Picks the first type in sideTaskIds whose task is active with completeValue below target. A task
 * that reached its target but is unclaimed is skipped. With no match, the current task becomes
 * null.
 */
public final void refreshCurrentTask() {
    long serverTime
            = ConfigManager.getInstance().getServerTime();
    ListV2Bean.TaskBean chosen = null;
    for(int id : sideTaskIds)
    {
        ListV2Bean.TaskBean bean = tasksById.get(id);
        if(bean != null && isTaskActive(bean, serverTime) && bean.getCompleteValue()
                < bean.getTaskInfo().getTarget())
        {
            chosen = bean;
            break;
        }
    }
    setCurrentTask(chosen != null ? toCurrentTask(chosen) : null);
}
/**
 * Sorts tasks into three lists by period. Period 0 tasks are added only while active with
 * rewardState 0, periods 1 and 2 are always added, and any other period is dropped.
 */
public final void refreshTaskState() {
    final List<TaskOverview.TaskStateItem> dailyList = new LinkedList<>();
    final List<TaskOverview.TaskStateItem> levelList = new LinkedList<>();
    final List<TaskOverview.TaskStateItem> achieveList = new LinkedList<>();
    // The sign-in entry uses -1 as both id and type and goes first in the second list. It appears
    // only when the sign-in feature is visible.
    if(signInfo != null && signInfo.getVisible())
    {
        TaskOverview.TaskStateItem item = new TaskOverview.TaskStateItem();
        item.setTaskId(-1);
        item.setType(-1);
        item.setTitle(Utils.getApp().getString(StringRes.sign_in_task_title));
        item.setContent(Utils.getApp().getString(StringRes.sign_in_task_content));
        // locked comes from getIsTodaySigned in buildSignInfo, so state 2 means signed today and 0
        // means not yet.
        if(signInfo.getLocked())
        {
            item.setRewardText(Utils.getApp().getString(StringRes.sign_in_done));
            item.setState(2);
        }
        else
        {
            item.setRewardText(Utils.getApp().getString(StringRes.sign_in_not_done));
            item.setState(0);
        }
        levelList.add(item);
    }
    if(taskList != null)
    {
        final long serverTime = ConfigManager.getInstance().getServerTime();
        ListV2Bean.TaskBean[] tasks = taskList.getTasks();
        int count = tasks.length;
        for(int index = 0; index < count; )
        {
            ListV2Bean.TaskBean task = tasks[index];
            switch(task.getTaskInfo().getPeriod())
            {
                case 0:
                    // A claimed or expired period-0 task leaves the list, while period 1 and 2
                    // tasks stay whatever their state.
                    if(isTaskActive(task, serverTime) && task.getRewardState() == 0)
                    {
                        dailyList.add(toTaskState(task));
                        break;
                    }
                    break;
                case 1:
                    levelList.add(toTaskState(task));
                    break;
                case 2:
                    achieveList.add(toTaskState(task));
                    break;
            }
            index += 1;
        }
    }
    setTaskState(new TaskOverview(Collections.unmodifiableList(dailyList),
            Collections.unmodifiableList(levelList),
            achieveList));
}
/**
 * Same selection as refreshCurrentTask but in mainTaskIds order, and with no pause gate on the
 * result.
 */
public final void refreshFeaturedTask() {
    long now
            = ConfigManager.getInstance().getServerTime();
    ListV2Bean.TaskBean target = null;
    for(int id : mainTaskIds)
    {
        ListV2Bean.TaskBean bean = tasksById.get(id);
        if(bean != null && isTaskActive(bean, now) && bean.getCompleteValue()
                < bean.getTaskInfo().getTarget())
        {
            target = bean;
            break;
        }
    }
    setFeaturedTask(target != null ? toFeaturedTask(target) : null);
}
/**
 * Builds the register activity entry (taskId -1, type 0) when the activity is open, then one entry
 * per active type in registerTaskIds. If every entry has status 2, or the list is empty, an empty
 * list is stored instead.
 */
public final void refreshTodayItems() {
    List<ImTaskDispatcher> list
            = new LinkedList<>();
    if(registerInfo != null && registerInfo.getActivity() != null && registerInfo
            .getActivity()
            .isOpen())
    {
        ImTaskDispatcher item = new ImTaskDispatcher();
        item.setTaskId(-1);
        item.setType(0);
        item.setObtainType(Utils.getApp().getString(StringRes.register_activity_title));
        // Only the first reward is shown. With none, the entry keeps no reward fields or text.
        if(registerInfo.getActivity().getRewards().length > 0)
        {
            RegisterInfoV2Bean.ActivityBean.RewardBean reward = registerInfo.getActivity()
                    .getRewards()[0];
            // For id 2 the amount is divided by the hall config's withdraw ratio and reported as
            // reward type 0. For example, num 500 with ratio 100 gives 5.0, shown with two
            // decimals.
            if(reward.getId() == 2)
            {
                ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
                double diamond = reward.getNum() / 1d / config.getWithdrawRatio();
                item.setRewardType(0);
                item.setRewardNum(diamond);
                item.setObtainNum(StringFormatter.format(Utils.getApp()
                        .getString(StringRes.reward_diamond_message), NumberFormatUtil.format(diamond, 2)));
            }
            else
            {
                // Other ids keep their amount. The message truncates it to a long, so 12.7 shows
                // as 12.
                item.setRewardType((int) reward.getId());
                item.setRewardNum(reward.getNum());
                item.setObtainNum(StringFormatter.format(Utils.getApp()
                        .getString(StringRes.reward_gold_message), (long) item.getRewardNum()));
            }
        }
        // The register entry is either 2 (awarded) or 1, never 0, so an open unclaimed activity
        // keeps the list non-empty.
        item.setStatus(
                registerInfo.getActivity().isAward() ? 2 : 1);
        list.add(item);
    }
    long now
            = ConfigManager.getInstance().getServerTime();
    for(int id : registerTaskIds)
    {
        ListV2Bean.TaskBean bean = tasksById.get(id);
        if(bean != null && isTaskActive(bean, now))
        {
            list.add(toRegisterItem(bean));
        }
    }
    // Starts true, so an empty list also counts as all done and leads to the empty-list branch.
    boolean allCompleted = true;
    for(ImTaskDispatcher item : list)
    {
        if(item.getStatus() != 2)
        {
            allCompleted = false;
            break;
        }
    }
    if(allCompleted)
    {
        setTodayItems(Collections.emptyList());
    }
    else
    {
        setTodayItems(list);
    }
}
/**
 * One entry per watched type whose task is active. Types missing from the list or past their
 * deadline are left out.
 */
public final void refreshCompletableTasks() {
    List<CompletableTask> list
            = new ArrayList<>();
    long serverTime
            = ConfigManager.getInstance().getServerTime();
    for(int taskId : watchedTypes)
    {
        ListV2Bean.TaskBean bean = tasksById.get(taskId);
        if(bean != null && isTaskActive(bean, serverTime))
        {
            list.add(toSignTask(bean));
        }
    }
    setCompletableTasks(list);
}
/**
 * Looks only at type 30. The tip is cleared when that task is missing, expired, claimed
 * (rewardState 1) or already at its target, so it shows only while the task is still in progress.
 */
public final void refreshFloatingTask() {
    ListV2Bean.TaskBean bean = tasksById.get(30);
    if(bean == null)
    {
        setFloatingTask(null);
    }
    else
    {
        long serverTime
                = ConfigManager.getInstance().getServerTime();
        if(!isTaskActive(bean, serverTime) || (bean
                .getRewardState() == 1) || (bean
                .getCompleteValue() >= bean.getTaskInfo().getTarget()))
        {
            setFloatingTask(null);
        }
        else
        {
            TipInfo tip = new TipInfo();
            tip.setTitle(bean.getTaskInfo().getTitle());
            tip.setRewardText(formatReward(bean.getTaskInfo().getRewardV2()));
            setFloatingTask(tip);
        }
    }
}
/**
 * Used by getTaskById. The fetched bean replaces its match in the cached list, and the same bean
 * is passed downstream.
 */
private ListV2Bean.TaskBean updateTaskBean(ListV2Bean.TaskBean bean) throws Exception {
    replaceTaskBean(bean);
    return bean;
}
/**
 * A deadline of -1 means the task never expires. Otherwise the task is active only strictly before
 * the deadline, so a deadline equal to the server time counts as expired.
 */
public final boolean isTaskActive(ListV2Bean.TaskBean bean, long serverTime) {
    return bean.getDeadline() == -1 || bean.getDeadline() > serverTime;
}
/**
 * Matches by task id, not type, and writes into the cached array in place. It then reruns
 * applyTaskList on the same list so timers and derived values follow. With no cached list or no
 * match, nothing changes.
 */
public final void replaceTaskBean(ListV2Bean.TaskBean task) {
    if(taskList == null)
    {
        return;
    }
    for(int i = 0, count = taskList.getTasks().length; i < count; i++)
    {
        if(taskList.getTasks()[i].getTaskInfo().getId() == task.getTaskInfo().getId())
        {
            taskList.getTasks()[i] = task;
            applyTaskList(taskList);
            break;
        }
    }
}
/**
 * Cancelling stops pending onFinish calls, so timers from an old list cannot trigger refreshes
 * after it is replaced.
 */
public final void cancelCountDowns() {
    for(CountDownTimer timer : countDownTimers.values())
    {
        timer.cancel();
    }
    countDownTimers.clear();
}
/**
 * State mapping: rewardState 1 gives 2, and a value below target gives 0. A reached target gives 0
 * for period 2 and 1 otherwise. Example: target 5, completeValue 5, period 0, rewardState 0 gives
 * state 1.
 */
public final TaskOverview.TaskStateItem toTaskState(ListV2Bean.TaskBean task) {
    TaskOverview.TaskStateItem item = new TaskOverview.TaskStateItem();
    item.setTaskId(task.getTaskInfo().getId());
    item.setType(task.getTaskInfo().getType());
    item.setTitle(task.getTaskInfo().getTitle());
    item.setContent(task.getTaskInfo().getContent());
    item.setRewardV2(task.getTaskInfo().getRewardV2());
    item.setRewardText(formatReward(task.getTaskInfo().getRewardV2()));
    if(task.getRewardState() == 1)
    {
        item.setState(2);
    }
    else if(task.getCompleteValue() < task.getTaskInfo().getTarget())
    {
        item.setState(0);
    }
    else if(task.getTaskInfo().getPeriod() == 2)
    {
        item.setState(0);
    }
    else
    {
        item.setState(1);
    }
    item.setTarget(task.getTaskInfo().getTarget());
    item.setCompleteValue(task.getCompleteValue());
    item.setDeadline(task.getDeadline());
    item.setRewardNum(task.getRewardNum());
    return item;
}
/**
 * The same amount rule as in the today list: id 2 is divided by the withdraw ratio and reported as
 * id 0, and any other id keeps its id and amount.
 */
public final TaskItem toFeaturedTask(ListV2Bean.TaskBean task) {
    TaskItem item = new TaskItem();
    item.setType(task.getTaskInfo().getType());
    item.setTitle(task.getTaskInfo().getTitle());
    if(task.getTaskInfo().getRewardV2().getItem().getId() == 2)
    {
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        double diamond = task.getTaskInfo().getRewardV2().getItem().getNum() / 1d / config
                .getWithdrawRatio();
        item.setRewardId(0);
        item.setRewardNum(diamond);
    }
    else
    {
        item.setRewardId((int) task.getTaskInfo().getRewardV2().getItem().getId());
        item.setRewardNum(task.getTaskInfo().getRewardV2().getItem().getNum());
    }
    return item;
}
/**
 * Same conversion as toFeaturedTask, into a CurrentTaskItem.
 */
public final CurrentTaskItem toCurrentTask(ListV2Bean.TaskBean task) {
    CurrentTaskItem item = new CurrentTaskItem();
    item.setTitle(task.getTaskInfo().getTitle());
    item.setType(task.getTaskInfo().getType());
    if(task.getTaskInfo().getRewardV2().getItem().getId() == 2)
    {
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        double diamond = task.getTaskInfo().getRewardV2().getItem().getNum() / 1d / config
                .getWithdrawRatio();
        item.setRewardId(0);
        item.setRewardNum(diamond);
    }
    else
    {
        item.setRewardId((int) task.getTaskInfo().getRewardV2().getItem().getId());
        item.setRewardNum(task.getTaskInfo().getRewardV2().getItem().getNum());
    }
    return item;
}
/**
 * The title is the task title plus a reward suffix, using two decimals for the id 2 amount after
 * division and none for other amounts. Completed means completeValue has reached target, whether
 * or not the reward was claimed.
 */
public final CompletableTask toSignTask(ListV2Bean.TaskBean task) {
    CompletableTask item = new CompletableTask();
    item.setType(task.getTaskInfo().getType());
    if(task.getTaskInfo().getRewardV2().getItem().getId() == 2)
    {
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        double diamond = task.getTaskInfo().getRewardV2().getItem().getNum() / 1d / config
                .getWithdrawRatio();
        item.setTitle(
                task.getTaskInfo().getTitle() + StringFormatter.format(Utils.getApp()
                        .getString(StringRes.task_reward_diamond), NumberFormatUtil
                        .format(diamond, 2)));
    }
    else
    {
        double gold = task.getTaskInfo().getRewardV2().getItem().getNum();
        item.setTitle(task.getTaskInfo().getTitle() + StringFormatter.format(Utils.getApp()
                .getString(StringRes.task_reward_gold), NumberFormatUtil
                .format(gold, 0)));
    }
    item.setCompleted(task.getCompleteValue() >= task.getTaskInfo().getTarget());
    return item;
}
/**
 * Carries the task id so the today list can refer back to the task. The status follows the same
 * mapping as toTaskState.
 */
public final ImTaskDispatcher toRegisterItem(ListV2Bean.TaskBean task) {
    ImTaskDispatcher item = new ImTaskDispatcher();
    item.setTaskId(task.getTaskInfo().getId());
    item.setObtainType(task.getTaskInfo().getTitle());
    item.setType(task.getTaskInfo().getType());
    if(task.getTaskInfo().getRewardV2().getItem().getId() == 2)
    {
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        double diamond = task.getTaskInfo().getRewardV2().getItem().getNum() / 1d / config
                .getWithdrawRatio();
        item.setRewardType(0);
        item.setRewardNum(diamond);
        item.setObtainNum(StringFormatter.format(Utils.getApp().getString(StringRes.reward_diamond_message), NumberFormatUtil.format(diamond, 2)));
    }
    else
    {
        item.setRewardType((int) task.getTaskInfo().getRewardV2().getItem().getId());
        item.setRewardNum(task.getTaskInfo().getRewardV2().getItem().getNum());
        item.setObtainNum(StringFormatter.format(Utils.getApp().getString(StringRes.reward_gold_message), (long) item.getRewardNum()));
    }
    if(task.getRewardState() == 1)
    {
        item.setStatus(2);
    }
    else if(task.getCompleteValue() < task.getTaskInfo().getTarget())
    {
        item.setStatus(0);
    }
    else if(task.getTaskInfo().getPeriod() == 2)
    {
        item.setStatus(0);
    }
    else
    {
        item.setStatus(1);
    }
    return item;
}
/**
 * Type 1 shows the item's max amount with the "_max" strings. Type 2 shows num with two decimals,
 * even for ids other than 2. Any other type falls through to the plain strings, with zero decimals
 * for ids other than 2.
 */
public final String formatReward(ListV2Bean.TaskBean.TaskInfoBean.RewardBean reward) {
    switch(reward.getType())
    {
        case 1:
        {
            if(reward.getItem().getId() == 2)
            {
                ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
                // Same division as elsewhere, but applied to max: for example, max 1000 with ratio
                // 100 gives "10.00".
                double diamond = reward.getItem().getMax() / 1d / config.getWithdrawRatio();
                return StringFormatter.format(Utils.getApp()
                        .getString(StringRes.task_reward_diamond_max), NumberFormatUtil
                        .format(diamond, 2));
            }
            double gold = reward.getItem().getMax();
            return StringFormatter.format(Utils.getApp().getString(StringRes.task_reward_gold_max), NumberFormatUtil
                    .format(gold, 0));
        }
        case 2:
        {
            if(reward.getItem().getId() == 2)
            {
                ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
                double diamond = reward.getItem().getNum() / 1d / config.getWithdrawRatio();
                return StringFormatter.format(Utils.getApp()
                        .getString(StringRes.task_reward_diamond_type2), NumberFormatUtil
                        .format(diamond, 2));
            }
            double gold = reward.getItem().getNum();
            return StringFormatter.format(Utils.getApp().getString(StringRes.task_reward_gold_type2), NumberFormatUtil
                    .format(gold, 2));
        }
    }
    if(reward.getItem().getId() == 2)
    {
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        double diamond = reward.getItem().getNum() / 1d / config.getWithdrawRatio();
        return StringFormatter.format(Utils.getApp().getString(StringRes.task_reward_diamond), NumberFormatUtil
                .format(diamond, 2));
    }
    double gold = reward.getItem().getNum();
    return StringFormatter.format(Utils.getApp().getString(StringRes.task_reward_gold), NumberFormatUtil.format(gold, 0));
}
public final boolean canNotifyCurrent() {
    return !paused;
}
/**
 * False when no self user is loaded, after resume, or when the user's gender is not 0.
 */
public final boolean canNotifyTodayItems() {
    TUser user = SelfRepository.getInstance().getSelfUser();
    if(user == null)
    {
        return false;
    }
    return !pendingRefresh && (user.getGender() == 0);
}
public final boolean canShowFloating() {
    return !floatingLoaded;
}
/**
 * Each call runs a fresh register-info request, which also refreshes the today items before
 * mapping. A response with no activity maps to ApiResult.empty().
 */
public Single<ApiResult<RegisterActivity>> observeRegisterAward() {
    return getRegisterInfo().map(TaskManager::buildRegisterActivity);
}
/**
 * After a successful sign-in, the map step starts a sign-in info refetch and passes the sign-in
 * result through unchanged.
 */
public Single<ApiResult<SignInBean>> observeSignInResult() {
    return SignApi.signIn().observeOn(SchedulerProvider.mainThread()).map(this::refreshSignInAfterSign);
}
/**
 * The map step also refetches register info, so the today list can reflect the claimed award.
 */
public Single<RewardItem> getRegisterAward() {
    return DailyActivityApi.fetchAward().observeOn(SchedulerProvider.mainThread()).map(this::buildRegisterAward);
}
/**
 * The map step refetches the task list after the reward is fetched, so task states can update.
 */
public Single<RewardItem> getRewardById(long id) {
    return TaskV2Api.getTaskReward(id).observeOn(SchedulerProvider.mainThread()).map(this::buildReward);
}
public Single<ListV2Bean.TaskBean> getTaskById(long id) {
    return TaskV2Api.getTaskInfo(id).observeOn(SchedulerProvider.mainThread()).map(this::updateTaskBean);
}
/**
 * Waits for a task list only when none is cached, and ignores the Boolean from upstream. After a
 * fetch, applyTaskList has already updated completableTasks before onSuccess, so the check sees
 * fresh data.
 */
public Single<Boolean> observeAllCompleted() {
    Single<Boolean> completed = taskList != null ? Single.just(Boolean.TRUE)
            : getTaskList().map(bean -> Boolean.TRUE);
    return completed.observeOn(SchedulerProvider.mainThread()).map(this::checkAllCompleted);
}
private ApiResult<SignInBean> refreshSignInAfterSign(ApiResult<SignInBean> result) throws Exception {
    disposables.add(getSignInfo().subscribe(Consumers.empty(),
            throwable -> Log.e(TAG, "refreshSingInfo exception", throwable)));
    return result;
}
/**
 * Uses only the first reward. With no rewards, the reward id and amount are left unset.
 */
public static ApiResult<RegisterActivity> buildRegisterActivity(RegisterInfoV2Bean info) throws Exception {
    if(info.getActivity() == null)
    {
        return ApiResult.empty();
    }
    RegisterActivity activity
            = new RegisterActivity();
    activity.setOpen(info.getActivity().isOpen());
    activity.setAward(info.getActivity().isAward());
    activity.setImage(info.getActivity().getImage());
    if(info.getActivity().getRewards().length > 0)
    {
        if(info.getActivity().getRewards()[0].getId() == 2)
        {
            ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
            double diamond = info.getActivity()
                    .getRewards()[0].getNum() / 1d / config.getWithdrawRatio();
            activity.setRewardId(0);
            activity.setRewardNum(diamond);
        }
        else
        {
            activity.setRewardId((int) info.getActivity().getRewards()[0].getId());
            activity.setRewardNum(info.getActivity().getRewards()[0].getNum());
        }
    }
    return ApiResult.of(activity);
}
/**
 * Type 1 tasks become main entries and type 27 tasks side entries, in list order. All other types
 * are ignored.
 */
public static TaskGroups buildTaskGroups(ListV2Bean task) throws Exception {
    TaskGroups taskGroups = new TaskGroups();

    //遍历所有任务
    for(ListV2Bean.TaskBean taskBean :task.getTasks()){
        if(taskBean.getTaskInfo().getType()==1){
            TaskGroups.Entry entry=new TaskGroups.Entry();
            entry.setContent(taskBean.getTaskInfo().getContent());
            taskGroups.addMain(entry);
        }else if(taskBean.getTaskInfo().getType()==27){
            TaskGroups.Entry entry=new TaskGroups.Entry();
            entry.setContent(taskBean.getTaskInfo().getContent());
            taskGroups.addSide(entry);
        }
    }
   return taskGroups;
}
/**
 * Lazy: nothing is requested until a subscription. Each subscription starts a new request, which
 * disposes the previous one. The request starts and its results are observed on the main thread,
 * so the disposable field and applyTaskList are handled there.
 */
public final Single<ListV2Bean> getTaskList() {
    return Single.create(this::requestTaskList).subscribeOn(SchedulerProvider.mainThread());
}
/**
 * Disposing a running request fires its doOnDispose, which fails that request's own emitter with
 * request_cancelled. On success, applyTaskList runs before onSuccess, so subscribers see derived
 * state that is already updated.
 */
private void requestTaskList(final SingleEmitter<ListV2Bean> emitter) throws Exception {
    if(taskListDisposable != null)
    {
        taskListDisposable.dispose();
    }
    taskListDisposable = TaskV2Api.getTaskList()
            .observeOn(SchedulerProvider.mainThread())
            .doOnDispose(() -> {
                taskListDisposable = null;
                emitter.onError(new CodedException(-1, Utils.getApp()
                        .getString(StringRes.request_cancelled)));
            })
            .subscribe(bean -> {
                taskListDisposable = null;
                applyTaskList(bean);
                emitter.onSuccess(bean);
            }, throwable -> {
                taskListDisposable = null;
                emitter.onError(throwable);
            });
}
public final Single<MemberListResult> getSignInfo() {
    return Single.create(this::requestSignInfo).subscribeOn(SchedulerProvider.mainThread());
}
/**
 * Both sources must succeed: an error in either fails the zip and reaches the emitter. The array
 * order (config first, then info) is what buildSignInfo relies on.
 */
private void requestSignInfo(final SingleEmitter<MemberListResult> emitter) throws Exception {
    if(signInfoDisposable != null)
    {
        signInfoDisposable.dispose();
    }
    signInfoDisposable = Single.zip(ShopManager.getInstance()
            .getConfigStream(), SignApi.getSignInfo(), (config, info) -> new Object[]{config, info})
            .observeOn(SchedulerProvider.mainThread())
            .map(TaskManager::buildSignInfo)
            .doOnDispose(() -> {
                signInfoDisposable = null;
                emitter.onError(new CodedException(-1, Utils.getApp()
                        .getString(StringRes.request_cancelled)));
            })
            .subscribe(result -> {
                signInfoDisposable = null;
                applySignInfo(result);
                emitter.onSuccess(result);
            }, throwable -> {
                signInfoDisposable = null;
                emitter.onError(throwable);
            });
}
/**
 * One entry per day config. index is the day count, and a day is selected when count is at most
 * signCount, so signCount 3 marks days 1 to 3. score holds the first reward's type, or -1 with an
 * empty subtitle when there is no reward.
 */
public static MemberListResult buildSignInfo(Object[] values) throws Exception {
    com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean) values[0];
    InfoBean info = (InfoBean) values[1];
    List<MemberListResult.MemberEntry> items = new ArrayList<>(info.getConfigs().length);
    for(InfoBean.ConfigBean dayConfig : info.getConfigs())
    {
        MemberListResult.MemberEntry item = new MemberListResult.MemberEntry();
        item.setIndex(dayConfig.getCount());
        item.setSelected(dayConfig.getCount() <= info.getSignCount());
        InfoBean.ConfigBean.RewardBean[] rewards = dayConfig.getReward();
        if(rewards.length == 0)
        {
            item.setScore(-1);
            item.setSubtitle("");
        }
        else
        {
            InfoBean.ConfigBean.RewardBean reward = rewards[0];
            item.setScore(reward.getType());
            item.setSubtitle(reward.getDesc());
            // title holds an icon value: the reward's own icon, or the gift or dress icon found by
            // id for types 1 and 2. Otherwise it is left unset.
            if(TextUtils.isEmpty(reward.getIcon()))
            {
                // Without an own icon, the reward shows the gift or dress icon from the config
                if(reward.getType() == 1)
                {
                    com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift = config.getGiftById(reward.getId());
                    if(gift != null)
                    {
                        item.setTitle(gift.getIcon());
                    }
                }
                else if(reward.getType() == 2)
                {
                    com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.DressBean dress = config.getDressById(reward.getId());
                    if(dress != null)
                    {
                        item.setTitle(dress.getIcon());
                    }
                }
            }
            else
            {
                item.setTitle(reward.getIcon());
            }
        }
        items.add(item);
    }
    MemberListResult result = new MemberListResult();
    // total is the sign count, locked is whether today is signed, and visible is whether the
    // feature is open; refreshTaskState reads locked and visible.
    result.setTotal(info.getSignCount());
    result.setLocked(info.getIsTodaySigned());
    result.setMembers(items);
    result.setVisible(info.getIsFuncOpen());
    return result;
}
public final Single<RegisterInfoV2Bean> getRegisterInfo() {
    return Single.create(this::requestRegisterInfo).subscribeOn(SchedulerProvider.mainThread());
}
/**
 * Follows the same dispose, replace and clear pattern as requestTaskList, applying the result
 * through applyRegisterInfo before onSuccess.
 */
private void requestRegisterInfo(final SingleEmitter<RegisterInfoV2Bean> emitter) throws Exception {
    if(registerInfoDisposable != null)
    {
        registerInfoDisposable.dispose();
    }
    registerInfoDisposable = DailyActivityApi.fetchInfoV2()
            .observeOn(SchedulerProvider.mainThread())
            .doOnDispose(() -> {
                registerInfoDisposable = null;
                emitter.onError(new CodedException(-1, Utils.getApp()
                        .getString(StringRes.request_cancelled)));
            })
            .subscribe(result -> {
                registerInfoDisposable = null;
                applyRegisterInfo(result);
                emitter.onSuccess(result);
            }, throwable -> {
                registerInfoDisposable = null;
                emitter.onError(throwable);
            });
}
/**
 * Only the today list depends on register info, so only that refresh runs.
 */
public final void applyRegisterInfo(RegisterInfoV2Bean info) {
    registerInfo = info;
    refreshTodayItems();
}
/**
 * Only the task overview uses sign-in info, so only refreshTaskState runs.
 */
public final void applySignInfo(MemberListResult info) {
    signInfo = info;
    refreshTaskState();
}
/**
 * An empty completableTasks list returns true.
 */
private Boolean checkAllCompleted(Boolean verified) throws Exception {
    for(CompletableTask task : completableTasks)
    {
        if(!task.isCompleted())
        {
            return false;
        }
    }
    return true;
}
public Single<MemberListResult> getSignInfoStream() {
    return getSignInfo();
}
/**
 * The event data is parsed as JSON into the notification type.
 */
private UserTaskCompletedNotify parseNotify(MessageEvent event) {
    return new JsonParser().fromJson(event.getData(), UserTaskCompletedNotify.class);
}
/**
 * The amount comes from the notification, not from the task's configured reward. Only the reward
 * id is taken from the task info, and id 2 amounts are divided by the withdraw ratio as elsewhere.
 */
private TaskCompletedInfo buildTaskCompleted(UserTaskCompletedNotify notify,
        ListV2Bean.TaskBean.TaskInfoBean taskInfo) {
    TaskCompletedInfo info = new TaskCompletedInfo();
    info.setTitle(taskInfo.getTitle());
    if(taskInfo.getRewardV2().getItem().getId() == 2)
    {
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        double diamond = notify.getData()
                .getRewardNum() / 1d / config.getWithdrawRatio();
        info.setRewardId(0);
        info.setRewardNum(diamond);
        info.setMessage(
                StringFormatter.format(Utils.getApp().getString(StringRes.reward_diamond_message), NumberFormatUtil.format(diamond, 2)));
    }
    else
    {
        info.setRewardId((int) taskInfo.getRewardV2().getItem().getId());
        info.setRewardNum(notify.getData().getRewardNum());
        info.setMessage(
                StringFormatter.format(Utils.getApp().getString(StringRes.reward_gold_message), notify.getData()
                        .getRewardNum()));
    }
    return info;
}
/**
 * Only code 1017 is handled. The refetch completes asynchronously, so listeners get
 * onTaskCompleted before the new task list is applied.
 */
@Override
public void onNotify(int what, MessageEvent event) {
    if(what == 1017)
    {
        disposables.add(getTaskList().subscribe(Consumers.empty(),
                throwable -> Log.e(TAG, "refreshTasks exception", throwable)));
        UserTaskCompletedNotify notify = parseNotify(event);
        ListV2Bean.TaskBean.TaskInfoBean taskInfo = notify.getData().getTaskInfo();
        TaskCompletedInfo info = buildTaskCompleted(notify, taskInfo);
        for(Listener listener : new ArrayList<>(listeners))
        {
            listener.onTaskCompleted(info);
        }
    }
}
/**
 * Starts the three fetches in parallel, and each logs its own failure. Their results update
 * derived state as they arrive.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void onLogin(LoginEvent event) {
    disposables.add(getTaskList().subscribe(Consumers.empty(),
            throwable -> Log.e(TAG, "refreshTasks exception", throwable)));
    disposables.add(getRegisterInfo().subscribe(Consumers.empty(),
            throwable -> Log.e(TAG, "refreshRegisterActivity exception", throwable)));
    disposables.add(getSignInfo().subscribe(Consumers.empty(),
            throwable -> Log.e(TAG, "refreshSingInfo exception", throwable)));
}

/**
 * The inner requests live in their own fields and are not tied to the outer subscriptions in the
 * composite, so each is disposed directly. That runs its doOnDispose, which clears the field.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void onLogout(LogoutEvent event) {
    if(taskListDisposable != null)
    {
        taskListDisposable.dispose();
    }
    if(registerInfoDisposable != null)
    {
        registerInfoDisposable.dispose();
    }
    if(signInfoDisposable != null)
    {
        signInfoDisposable.dispose();
    }
    // The composite is replaced only when it holds something, so an empty one stays usable.
    if(disposables.size() > 0)
    {
        disposables.dispose();
        disposables = new CompositeDisposable();
    }
    // Cached data is cleared before the setters run, so any refresh that happens later sees no
    // data.
    taskList = null;
    registerInfo = null;
    signInfo = null;
    tasksById.clear();
    cancelCountDowns();

    setTaskState(
            new TaskOverview(Collections.emptyList(), Collections.emptyList(), Collections.emptyList()));
    setFeaturedTask(null);
    setCurrentTask(null);
    paused = false;
    setTodayItems(Collections.emptyList());
    pendingRefresh = false;
    setCompletableTasks(Collections.emptyList());
    setFloatingTask(null);
    floatingLoaded = false;
}
/**
 * Also refetches register info, so the today list and activity reflect the claim. With no rewards,
 * the item is reward id 1 with amount 0.0.
 */
private RewardItem buildRegisterAward(RegisterAwardBean award) throws Exception {
    disposables.add(getRegisterInfo().subscribe(Consumers.empty(),
            throwable -> Log.e(TAG, "refreshRegisterActivity exception", throwable)));
    RewardItem item = new RewardItem();
    RegisterAwardBean.RewardBean[] rewards = award.getRewards();
    if(rewards == null || rewards.length <= 0)
    {
        item.setRewardId(1);
        item.setRewardNum(0.0);
    }
    else
    {
        if(rewards[0].getId() == 2)
        {
            ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
            double diamond = rewards[0].getNum() / 1d / config.getWithdrawRatio();
            item.setRewardId(0);
            item.setRewardNum(diamond);
        }
        else
        {
            item.setRewardId((int) rewards[0].getId());
            item.setRewardNum(rewards[0].getNum());
        }
    }
    return item;
}
/**
 * Refetches the task list so claimed tasks update. An id 2 amount is divided by the withdraw ratio
 * and reported as id 0; for example, num 300 with ratio 100 gives 3.0.
 */
private RewardItem buildReward(RewardBean reward) throws Exception {
    disposables.add(getTaskList().subscribe(Consumers.empty(),
            throwable -> Log.e(TAG, "refreshTasks exception", throwable)));
    RewardItem item = new RewardItem();
    if(reward.getId() == 2)
    {
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        double diamond = reward.getNum() / 1d / config.getWithdrawRatio();
        item.setRewardId(0);
        item.setRewardNum(diamond);
    }
    else
    {
        item.setRewardId((int) reward.getId());
        item.setRewardNum(reward.getNum());
    }
    return item;
}}
