/*
 * Answers requests for users' extended info from an expiring cache and fills misses from the
 * server without blocking the caller. getUserExtendInfos returns a list aligned with the requested
 * ids, with null for each miss, and starts getExtendInfos for the missed ids. onBatchFetched
 * caches what came back through cacheAndNotify and asks loadExtendInfos for the ids that are still
 * empty. UserExtendInfoChangedEvent posts, received after registerEvents, also go through
 * cacheAndNotify. A LogoutEvent empties the cache and cancels pending fetches.
 */
package app.conversation2;

import android.util.Log;

import com.evdarex.datacenter.db.entity.TUserExtendInfo;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mf.ExpiringCache;

import core.MemoryTrimCallbacks;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.UserInfoRepository;
import app.user2.LoginManager;

import app.holder.LogoutEvent;
import app.holder.UserExtendInfoChangedEvent;

import com.blankj.utilcode.util.Utils;

/**
 * 用户扩展信息缓存管理器
 * 负责缓存用户扩展信息，从服务器批量拉取未命中的数据
 */
public class UserExtendInfoCache extends MemoryTrimCallbacks {

    public static final String TAG = "v1";

    public static UserExtendInfoCache instance;
    public final ExpiringCache<Long, TUserExtendInfo> cache = new ExpiringCache<>(10000L);
    public UserExtendInfoListener listener;
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();


    /**
     * 用户扩展信息更新事件监听器
     */
    public interface UserExtendInfoListener {
        void onUserExtendInfoUpdated(UserExtendInfoCache manager, List<TUserExtendInfo> userExtendInfos);
    }

    public UserExtendInfoCache() {
        super(Utils.getApp());
    }

    /**
     * 获取单例实例
     */
    public static UserExtendInfoCache getInstance() {
        if (instance == null) {
            instance = new UserExtendInfoCache();
        }
        return instance;
    }

    /**
     * 处理从服务器获取的扩展信息
     */
    private void onBatchFetched(List userIds, List extendInfoList) throws Exception {
        // extendInfoList is read by position: entry i belongs to userIds[i], and a null entry
        // marks an id that has no data in that answer.
        List<Long> missingUserIds = new ArrayList<>();
        List validInfos = new ArrayList();
        int size = extendInfoList.size();
        for (int i = 0; i < size; i++) {
            TUserExtendInfo userExtendInfo = (TUserExtendInfo) extendInfoList.get(i);
            if (userExtendInfo == null) {
                missingUserIds.add((Long) userIds.get(i));
            } else {
                validInfos.add(userExtendInfo);
            }
        }

        // An empty list returns early inside cacheAndNotify, so a batch made only of nulls
        // notifies nobody.
        cacheAndNotify(validInfos);

        if (!missingUserIds.isEmpty()) {
            // The loadExtendInfos result itself is discarded; only failures are logged.
            disposables.add(UserInfoRepository.getInstance()
                    .loadExtendInfos(missingUserIds)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> {
                        logFetchError(throwable);
                    }));
        }
    }

    /**
     * 记录从服务器拉取失败的错误日志
     */
    public static void logFetchError(Throwable error) throws Exception {
        Log.e(TAG, "getUserExtendInfosNullableFromServer exception", error);
    }

    /**
     * 记录批量获取失败的错误日志
     */
    public static void logFetchFailure(Throwable error) throws Exception {
        Log.e(TAG, "getUserExtendInfosNullableFromServer exception", error);
    }

    /**
     * 内存裁剪回调
     * 按比例裁剪缓存大小
     */
    @Override
    public void trimCache(float trimRatio) {
        // For example, a ratio of 0.25 on 10000 first sets 2500, and the next line sets the size
        // back to 10000.
        cache.setMaxSize((long) (cache.getMaxSize() * trimRatio));
        cache.setMaxSize(10000L);
    }

    /**
     * 批量获取用户扩展信息
     */
    public List<TUserExtendInfo> getUserExtendInfos(List<Long> userIds) {
        if (userIds.isEmpty()) {
            return Collections.emptyList();
        }
        List result = new ArrayList();
        List<Long> missingIds = new ArrayList<>();
        Iterator iterator = userIds.iterator();
        while (iterator.hasNext()) {
            Long id = (Long) iterator.next();
            TUserExtendInfo userExtendInfo = this.cache.get(id);
            if (userExtendInfo == null) {
                missingIds.add(id);
            }
            // The cached value or null is added for every id, so result.get(i) answers
            // userIds.get(i), duplicates included.
            result.add(userExtendInfo);
        }
        if (!missingIds.isEmpty()) {
            // This call's result already holds nulls for the missed ids. Entries filled in later
            // reach the caller through the listener, observed on the main thread.
            disposables.add(UserInfoRepository.getInstance().getExtendInfos(missingIds).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(list -> {
                onBatchFetched(missingIds, list);
            }, error -> {
                logFetchFailure(error);
            }));
        }
        return result;
    }

    /**
     * 注册事件总线
     */
    public void registerEvents() {
        UserInfoRepository.getInstance().getClient().register(this);
        LoginManager.getInstance().getClient().register(this);
    }

    /**
     * 缓存并通知用户扩展信息更新
     */
    public final void cacheAndNotify(List<TUserExtendInfo> generalList) {
        if (generalList.isEmpty()) {
            return;
        }
        Iterator it = generalList.iterator();
        while (it.hasNext()) {
            TUserExtendInfo userExtendInfo = (TUserExtendInfo) it.next();
            // Entries are keyed by each info's own user id, so a later entry for the same user
            // overwrites an earlier one.
            this.cache.put(userExtendInfo.getUserId(), userExtendInfo);
        }
        // The listener gets the whole list just cached, on the thread that made the call.
        UserExtendInfoListener userExtendInfoListener = this.listener;
        if (userExtendInfoListener != null) {
            userExtendInfoListener.onUserExtendInfoUpdated(this, generalList);
        }
    }

    /**
     * 设置监听器
     */
    public void setListener(UserExtendInfoListener userExtendInfoListener) {
        this.listener = userExtendInfoListener;
    }

    /**
     * 登出事件处理
     * 清理缓存和订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent logoutEvent) {
        this.cache.clear();
        // Cancels fetches still out, so their answers do not refill the cache after logout. A
        // fresh composite is needed because a disposed one disposes anything added to it.
        disposables.dispose();
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    /**
     * 用户扩展信息变更事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserExtendInfoChanged(UserExtendInfoChangedEvent userExtendInfoChangedEvent) {
        cacheAndNotify((List) userExtendInfoChangedEvent.getInfos());
    }
}
