/*
 * Serves users' online flags from a cache and fetches missing, stale or forced ones from the
 * server. Fetches go out in batches of up to 100, one request at a time. getOnlineStates answers
 * from the cache at once and queues the ids that are not already pending. fetchPending moves a
 * batch from waitingQueue into currentBatch and starts a timer, delayed by the failure backoff,
 * before the request. On success the flags are cached and the listener gets only new or changed
 * flags. On failure the batch goes back on the queue with a longer delay. Results are observed on
 * the Android main thread, and a LogoutEvent resets all state.
 */
package app.conversation2;

import com.evdarex.datacenter.http.modules.base.online.common.beans.StateBean;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.holder.LogoutEvent;

import app.user2.LoginManager;

import app.online.UserInfoApi;

import core.MemoryTrimCallbacks;

import bean.TimedFlagBean;

import mf.ExpiringCache;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import com.blankj.utilcode.util.Utils;

/**
 * 在线状态管理器
 * 负责批量获取用户在线状态，维护TTL缓存并通知状态变更
 */
public class OnlineStatusManager extends MemoryTrimCallbacks {
    public static OnlineStatusManager instance;

    public final ExpiringCache<Long, TimedFlagBean> onlineCache = new ExpiringCache<>(10000L, false);

    /**
     * Holds ids that are queued or in flight. They leave this set only after a successful
     * response, so a failed batch's ids stay marked while they wait to retry.
     */
    public final Set<Long> requestingIds = new HashSet<>();

    /**
     * Non-empty while a request is out; maybeFetch uses its emptiness to allow only one request at
     * a time.
     */
    public final List<Long> currentBatch = new LinkedList<>();

    public final Queue<Long> waitingQueue = new LinkedList<>();

    public OnlineStatusListener listener;

    public io.reactivex.disposables.Disposable onlineDisposable;

    public int failCount = 0;

    /**
     * 在线状态变更监听器
     */
    public interface OnlineStatusListener {
        void onOnlineChanged(OnlineStatusManager manager, List<TimedFlagBean> updates);
    }

    public OnlineStatusManager() {
        super(Utils.getApp());
    }

    /**
     * 获取单例实例
     */
    public static OnlineStatusManager getInstance() {
        if (instance == null) {
            instance = new OnlineStatusManager();
        }
        return instance;
    }


    /**
     * 计算重试延迟时间（指数退避策略）
     *
     * @param failCount 失败次数
     * @return 延迟毫秒数，最大不超过 64 秒
     */
    public final long retryDelayMillis(int failCount) {
        // For example, 0 failures gives 0 ms, 1 gives 2000 ms and 3 gives 8000 ms. From 6 failures
        // on, 2^n reaches 64 and is capped at 64000 ms.
        long count = failCount == 0 ? 0L : Math.min((long) Math.pow(2, failCount), 64L);
        return count * 1000L;
    }

    /**
     * 批量请求用户在线状态
     */
    private SingleSource<StateBean> requestOnlineStates(Long ignored) throws Exception {
        // The argument is the timer's tick; the request sends the ids held in currentBatch.
        return UserInfoApi.fetchOnlineStates(currentBatch);
    }

    /**
     * 将用户ID加入请求队列
     */
    public final void enqueueIds(List<Long> list) {
        waitingQueue.addAll(list);
        requestingIds.addAll(list);
        maybeFetch();
    }

    /**
     * 如果满足条件则开始获取数据
     */
    public final void maybeFetch() {
        if (currentBatch.isEmpty() && !waitingQueue.isEmpty()) {
            fetchPending();
        }
    }

    /**
     * 清理订阅资源
     */
    private void clearSubscription() throws Exception {
        if (onlineDisposable != null && onlineDisposable.isDisposed()) {
            onlineDisposable = null;
        }
    }

    /**
     * 处理在线状态加载成功回调
     */
    private void onStateLoaded(StateBean stateBean) throws Exception {
        for (Long userId : currentBatch) {
            requestingIds.remove(userId);
        }
        currentBatch.clear();

        // Users missing from the response keep their old cache entries, though their ids are still
        // cleared from requestingIds above.
        if (stateBean.getOnlines().length > 0) {
            long now = System.currentTimeMillis();
            List<TimedFlagBean> updates = new LinkedList<>();

            for (StateBean.OnlineBean bean : stateBean.getOnlines()) {
                TimedFlagBean newFlag = new TimedFlagBean();
                // The flag carries the user id in startTime and the fetch time in endTime;
                // getOnlineStates reads endTime to judge the flag's age.
                newFlag.setStartTime(bean.getUserId());
                newFlag.setEndTime(now);
                // A user counts as online only if the entry's code is 0 and its online field is
                // true.
                newFlag.setEnabled(bean.getCode() == 0 && bean.getOnline());

                TimedFlagBean oldFlag = onlineCache.get(bean.getUserId());
                // The listener gets only new flags and flips, but every entry is cached so that
                // its fetch time is refreshed.
                if (oldFlag == null || oldFlag.isEnabled() != newFlag.isEnabled()) {
                    updates.add(newFlag);
                }
                onlineCache.put(bean.getUserId(), newFlag);
            }

            if (!updates.isEmpty() && listener != null) {
                listener.onOnlineChanged(this, updates);
            }
        }

        // Success resets the backoff, so the next batch goes out without delay.
        failCount = 0;
        maybeFetch();
    }

    /**
     * 处理在线状态加载失败回调
     */
    private void onStateError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        // The failed batch rejoins at the back of the queue, and the raised failCount delays the
        // next attempt.
        waitingQueue.addAll(currentBatch);
        currentBatch.clear();
        failCount++;
        maybeFetch();
    }

    @Override
    public void trimCache(float floatValue) {
        // The factor scales the max size for the trim, e.g. 0.5 keeps at most half of it; the
        // max size then returns to 10000.
        this.onlineCache.setMaxSize((long) (onlineCache.getMaxSize() * floatValue));
        this.onlineCache.setMaxSize(10000L);
    }

    public List<TimedFlagBean> getOnlineStates(Set<Long> userIds, boolean forceRefresh) {
        if (userIds.isEmpty()) {
            return Collections.emptyList();
        }
        long now = System.currentTimeMillis();
        // Holds one entry per id, in the set's iteration order; null marks a miss or a stale flag
        // that is still to be fetched.
        List<TimedFlagBean> result = new ArrayList<>(userIds.size());
        List<Long> idsToFetch = new ArrayList<>();

        for (Long userId : userIds) {
            TimedFlagBean cached = onlineCache.get(userId);
            if (cached == null) {
                result.add(null);
                if (!requestingIds.contains(userId)) {
                    idsToFetch.add(userId);
                }
                continue;
            }

            // Flags older than 300000 ms (five minutes) count as missing and are removed. For
            // example, a flag fetched at t=0 and read at t=300001 gives null.
            if (now - cached.getEndTime() > 300000) {
                result.add(null);
                if (!requestingIds.contains(userId)) {
                    idsToFetch.add(userId);
                }
                onlineCache.remove(userId);
                continue;
            }

            result.add(cached);
            // forceRefresh still returns the cached flag, but it also queues a fresh fetch.
            if (forceRefresh && !requestingIds.contains(userId)) {
                idsToFetch.add(userId);
            }
        }

        if (!idsToFetch.isEmpty()) {
            enqueueIds(idsToFetch);
        }
        return result;
    }

    /**
     * 注册事件总线监听
     */
    public void registerEvents() {
        LoginManager.getInstance().getClient().register(this);
    }

    /**
     * 登出事件处理，重置管理器状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent ignored) {
        reset();
    }

    /**
     * 重置管理器状态
     */
    public final void reset() {
        failCount = 0;
        onlineCache.clear();
        requestingIds.clear();
        currentBatch.clear();
        waitingQueue.clear();
        if (onlineDisposable != null) {
            onlineDisposable.dispose();
            onlineDisposable = null;
        }
    }

    /**
     * 执行待获取队列中的用户在线状态请求
     */
    public final void fetchPending() {
        // Takes at most 100 ids. For example, 250 queued ids go out as 100, 100 and 50 in three
        // requests, each started after the previous one ends.
        for (int i = 0; i < 100L && !waitingQueue.isEmpty(); i++) {
            currentBatch.add(waitingQueue.remove());
        }
        long delay = retryDelayMillis(failCount);
        onlineDisposable = Single.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(ignored -> requestOnlineStates(ignored))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> clearSubscription())
                .subscribe(stateBean -> onStateLoaded(stateBean), throwable -> onStateError(throwable));
    }

    /**
     * 设置在线状态监听器
     */
    public void setListener(OnlineStatusListener listener) {
        this.listener = listener;
    }
}
