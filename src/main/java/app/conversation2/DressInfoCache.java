/*
 * Keeps each user's dress items in memory, grouped by dress type, in an expiring cache of up to
 * 10000 users. It tells one listener whenever a type's items are replaced. Updates come from
 * direct calls to updateDressInfo or from DressInfoChangedEvent posts. Those posts only arrive
 * after registerEvents has registered the instance on the user-info and login buses. A LogoutEvent
 * empties the cache and swaps in a fresh disposable container, and trimCache resizes the cache
 * under memory pressure.
 */
package app.conversation2;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mf.ExpiringCache;

import core.MemoryTrimCallbacks;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.UserInfoRepository;
import app.user2.LoginManager;

import app.model2.DressItem;

import app.holder.LogoutEvent;
import app.holder.DressInfoChangedEvent;

import com.blankj.utilcode.util.Utils;

/**
 * 装扮信息缓存
 * 缓存用户的装扮信息
 */
public class DressInfoCache extends MemoryTrimCallbacks {
    public static DressInfoCache instance;
    /**
     * The key is the user id, and the value maps a dress type to that type's item list. The 10000
     * passed here matches the size trimCache restores.
     */
    public final ExpiringCache<Long, Map<Integer, List<DressItem>>> cache = new ExpiringCache<>(10000L);
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    public DressInfoListener listener;


    /**
     * 装扮信息更新事件监听器
     */
    public interface DressInfoListener {
        void onDressInfoUpdated(DressInfoCache manager, long userId, int dressType, List<DressItem> items);
    }

    public DressInfoCache() {
        super(Utils.getApp());
    }

    /**
     * 获取单例实例
     */
    public static DressInfoCache getInstance() {
        if (instance == null) {
            instance = new DressInfoCache();
        }
        return instance;
    }

    @Override
    public void trimCache(float factor) {
        // The factor scales the max size for the trim, e.g. 0.5 keeps at most half of it; the
        // max size then returns to 10000.
        this.cache.setMaxSize((long) (cache.getMaxSize() * factor));
        this.cache.setMaxSize(10000L);
    }

    /**
     * 注册事件总线
     */
    public void registerEvents() {
        UserInfoRepository.getInstance().getClient().register(this);
        LoginManager.getInstance().getClient().register(this);
    }

    /**
     * 通知监听器装扮信息更新
     */
    public final void notifyListener(long userId, int dressType, List<DressItem> items) {
        if (listener != null) {
            listener.onDressInfoUpdated(this, userId, dressType, items);
        }
    }

    /**
     * 更新用户装扮信息
     */
    public final void updateDressInfo(long userId, int dressType, List<DressItem> items) {
        // The per-user map is created on first write and put into the cache before it is filled,
        // so later types for the same user land in the same map.
        Map<Integer, List<DressItem>> typeMap = cache.get(userId);
        if (typeMap == null) {
            typeMap = new HashMap<>();
            cache.put(userId, typeMap);
        }
        // The new list replaces any earlier list for that type. The listener then hears of it
        // synchronously, on the caller's thread.
        typeMap.put(dressType, items);
        notifyListener(userId, dressType, items);
    }

    /**
     * 设置监听器
     */
    public void setListener(DressInfoListener listener) {
        this.listener = listener;
    }

    /**
     * 登出事件处理
     * 清空缓存
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        cache.clear();
        // A disposed CompositeDisposable disposes anything added later, so a new one is made to
        // let work after logout be tracked again.
        disposables.dispose();
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    /**
     * 用户装扮信息变更事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserDressInfoChanged(DressInfoChangedEvent event) {
        updateDressInfo(event.getUserId(), event.getType(), event.getItems());
    }
}
