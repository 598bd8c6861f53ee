package app.store;

import com.evdarex.datacenter.db.entity.TNotify;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.LoginManager;

import app.holder.LoginEvent;
import app.holder.LogoutEvent;
import app.holder.SystemNotifyAddedEvent;

import io.reactivex.Single;

import result.ApiResult;

import qf.DbHelper;

import schedulers.SchedulerProvider;

import app.api.Logger;

import app.inject.ServiceLocator;
import app.holder.SystemNotifyUnreadNumChangedEvent;

/**
 * Singleton that stores notifications in the database and keeps an in-memory unread count for the
 * watched types. The count is refreshed on login and reset to 0 on logout.
 */
public class NotifyManager extends CacheBase {
    public static final String TAG = "f1";
    public static volatile NotifyManager instance = null;

    public Disposable disposable;
    public int unreadCount = 0;
    /**
     * Notification types that are counted, queried and announced with SystemNotifyAddedEvent.
     */
    public final List<Integer> watchedTypes;
    /**
     * Filled as a copy of watchedTypes at construction. saveNotify rejects any type not in this
     * list.
     */
    public final List<Integer> allowedTypes;

    public NotifyManager() {

        watchedTypes = new ArrayList<>();
        watchedTypes.add(1002);
        watchedTypes.add(1003);
        watchedTypes.add(1004);
        watchedTypes.add(1005);
        watchedTypes.add(1006);
        watchedTypes.add(1008);
        watchedTypes.add(1009);
        watchedTypes.add(1010);
        watchedTypes.add(1011);
        watchedTypes.add(1012);
        watchedTypes.add(1013);
        watchedTypes.add(1014);
        watchedTypes.add(1023);
        watchedTypes.add(1001000);

        allowedTypes = new ArrayList<>();
        allowedTypes.addAll(watchedTypes);

        // Registering in the constructor means the first getInstance call already receives
        // LoginEvent and LogoutEvent.
        LoginManager.getInstance().getClient().register(this);
    }

    public static NotifyManager getInstance() {
        if (instance == null) {
            synchronized (NotifyManager.class) {
                if (instance == null) {
                    instance = new NotifyManager();
                }
            }
        }
        return instance;
    }

    public List<Integer> getAllowedTypes() {
        return allowedTypes;
    }

    public Single<Long> saveNotify(TNotify notify) {
        return Single.<Long>create(emitter -> {
            // The type is checked before any database write, so a rejected notification is never
            // stored and the Single fails instead.
            if (!allowedTypes.contains(notify.getType())) {
                emitter.onError(new Throwable("Wrong notify type: " + notify.getType()));
                return;
            }
            Long id = DbHelper.getInstance().withDatabase(database -> {
                return database.getNotifyDao().insert(notify);
            });
            emitter.onSuccess(id);
        })
                .subscribeOn(DbHelper.getInstance().getScheduler())
                .observeOn(SchedulerProvider.mainThread())
                .map(id -> {
                    // Only a positive id counts as a stored row. The id is set on the notification
                    // before the event is posted, so subscribers see the stored id.
                    if (id > 0) {
                        notify.setId(id);
                        // Only watched types affect the unread count
                        boolean contains = false;
                        for (Integer type : watchedTypes) {
                            if (type.intValue() == notify.getType()) {
                                contains = true;
                                break;
                            }
                        }
                        if (contains) {
                            getClient().post(new SystemNotifyAddedEvent(notify));
                            refreshSystemNoticeUnreadNum();
                        }
                    }
                    return id;
                });
    }

    public Single<ApiResult<TNotify>> observeLatestNotify() {
        return Single.<ApiResult<TNotify>>create(emitter -> {
            TNotify notify = DbHelper.getInstance().withDatabase(database -> {
                return database.getNotifyDao().queryLatest(watchedTypes);
            });
            emitter.onSuccess(ApiResult.of(notify));
        }).subscribeOn(DbHelper.getInstance().getScheduler());
    }

    public Single<Integer> fetchUnreadCount() {
        return Single.<Integer>create(emitter -> {
            Integer count = DbHelper.getInstance().withDatabase(database -> {
                return database.getNotifyDao().countUnread(watchedTypes);
            });
            emitter.onSuccess(count);
        })
                .subscribeOn(DbHelper.getInstance().getScheduler())
                .observeOn(SchedulerProvider.mainThread())
                .map(count -> {
                    // A count of zero does not trigger a refresh, so unreadCount keeps its current
                    // value in that case.
                    if (count > 0) {
                        refreshSystemNoticeUnreadNum();
                    }
                    return count;
                });
    }

    public Single<List<TNotify>> loadNotifyPage(Long beforeId, int size) {
        return Single
                .<List<TNotify>>create(emitter -> emitter.onSuccess(DbHelper.getInstance().withDatabase(database -> {
                    return database.getNotifyDao().queryPage(
                            watchedTypes,
                            beforeId == null ? Long.MAX_VALUE : beforeId,
                            size
                    );
                })))
                .subscribeOn(DbHelper.getInstance().getScheduler());
    }

    public Single<Integer> observeUnreadCount() {
        return Single.<Integer>create(emitter -> {
            Integer count = DbHelper.getInstance().withDatabase(database -> {
                return database.getNotifyDao().countAll(watchedTypes);
            });
            emitter.onSuccess(count);
        })
                .subscribeOn(DbHelper.getInstance().getScheduler())
                .observeOn(SchedulerProvider.mainThread())
                .map(count -> {
                    if (count > 0) {
                        refreshSystemNoticeUnreadNum();
                    }
                    return count;
                });
    }

    public final void refreshSystemNoticeUnreadNum() {
        // Any query still running is cancelled first, so only the latest result can reach
        // setUnreadCount.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        disposable = Single.<Integer>create(emitter -> {
            Integer count = DbHelper.getInstance().withDatabase(database -> {
                return database.getNotifyDao().countUnreadSystem(watchedTypes);
            });
            emitter.onSuccess(count);
        })
                .subscribeOn(DbHelper.getInstance().getScheduler())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally((() -> disposable = null))
                .subscribe(count -> setUnreadCount((int) count),
                        e -> ServiceLocator.get(Logger.class).error(TAG, "refreshSystemNoticeUnreadNum exception.", e));
    }

    public final void setUnreadCount(int count) {
        // An unchanged count posts nothing, so the event is only sent when the value changes.
        if (unreadCount == count) {
            return;
        }

        unreadCount = count;
        getClient().post(new SystemNotifyUnreadNumChangedEvent(unreadCount));
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        refreshSystemNoticeUnreadNum();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Cancelling first stops a late query result from overwriting the reset to 0.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        setUnreadCount(0);
    }
}
