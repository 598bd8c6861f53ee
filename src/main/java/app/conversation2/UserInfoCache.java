/*
 * Keeps an in-memory expiring cache of TUser records keyed by user id, and fills gaps first from
 * the local database, then from the server. getUserInfos answers at once from the cache with null
 * placeholders and starts a database lookup for the missing ids; handleFetchedUsers caches what
 * the database had and asks the server for the rest. Loaded users reach the single listener
 * through cacheAndNotify, which also serves UserInfoChangedEvent. Subscriptions are gathered in
 * compositeDisposable, which logout disposes and replaces; registerBus must be called before the
 * two event handlers receive anything.
 */
package app.conversation2;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;

import core.MemoryTrimCallbacks;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import mf.ExpiringCache;

import app.holder.LogoutEvent;
import app.holder.UserInfoChangedEvent;

import app.user2.LoginManager;
import app.user2.UserInfoRepository;

import org.greenrobot.eventbus.ThreadMode;

public class UserInfoCache extends MemoryTrimCallbacks
{

    public static final String TAG = "z1";

    /**
     * Set on the first getInstance call and returned by every later one.
     */
    public static UserInfoCache instance;

    /**
     * Capacity is 10000 entries keyed by user id; trimCache evicts entries but keeps this capacity.
     */
    public final ExpiringCache<Long, TUser> userCache = new ExpiringCache<>(10000L);

    public static UserInfoCache getInstance()
    {
        if (instance == null)
        {
            instance = new UserInfoCache();
        }

        return instance;
    }

    public io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();

    public UserInfoCache()
    {
        super(Utils.getApp());
    }

    /**
     * Shrinks the cache to the current entry count times ratio, then restores the full capacity.
     * For example, 800 entries with ratio 0.5 gives 400. The cast truncates toward zero.
     */
    @Override
    public void trimCache(float ratio)
    {
        userCache.resize((long) (userCache.size() * ratio));
        userCache.resize(10000L);
    }

    /**
     * 获取用户信息，本地或者服务器
     */
    public List<TUser> getUserInfos(List<Long> userIds)
    {
        final List<Long> notFetchId;

        final List<TUser> ret = new ArrayList<>();
        final List<Long> nullIds = new ArrayList<>();

        // Each id adds exactly one entry to ret, in order, null when not cached, so callers can
        // match results to ids by index; a repeated missing id is added to nullIds once per
        // repeat.
        for (Long id : userIds)
        {
            TUser user = userCache.get(id);
            if (user == null)
            {
                nullIds.add(id);
            }
            ret.add(user);
        }

        notFetchId = nullIds;

        // The lookup runs asynchronously and ret is returned before it ends, so users found later
        // reach callers only through the listener.
        if (!notFetchId.isEmpty())
        {
            // 来自本地
            compositeDisposable.add(UserInfoRepository.getInstance()
                    .getUsersFromDb(notFetchId)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(users -> handleFetchedUsers(notFetchId, users), UserInfoCache::logLocalError));
        }

        return ret;
    }

    /**
     * Expects users to line up with nullIds index by index, a null meaning that id was not in the
     * database. Example: ids [5, 9] with result [userA, null] caches and announces userA and sends
     * [9] to the server.
     */
    private void handleFetchedUsers(List<Long> nullIds, List<TUser> users) throws Exception
    {
        List<Long> stillNull = null;
        List<TUser> fetched = null;
        int len = users.size();
        for (int i = 0; i < len; i++)
        {
            TUser user = users.get(i);
            if (user == null)
            {
                if (stillNull == null)
                {
                    stillNull = new ArrayList<>();
                }
                stillNull.add(nullIds.get(i));
            }
            if (user != null)
            {
                if (fetched == null)
                {
                    fetched = new ArrayList<>();
                }
                fetched.add(user);
            }
        }

        // fetched stays null when the database had none of the ids, so no empty notification is
        // sent.
        if (fetched != null)
        {
            cacheAndNotify(fetched);
        }

        final List<Long> finalStillNull = stillNull;
        // The server result is dropped by the empty consumer here; only its errors are logged.
        if (finalStillNull != null && !finalStillNull.isEmpty())
        {
            // 来自服务器
            compositeDisposable.add(UserInfoRepository.getInstance()
                    .loadUsersInfo(finalStillNull)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), UserInfoCache::logServerError));
        }
    }

    public static void logLocalError(Throwable e) throws Exception
    {
        Log.e(TAG, "getUserInfosNullableFromLocal exception", e);
    }

    public static void logServerError(Throwable e) throws Exception
    {
        Log.e(TAG, "getUserInfosNullableFromServer exception", e);
    }

    public void registerBus()
    {
        UserInfoRepository.getInstance().getClient().register(this);
        LoginManager.getInstance().getClient().register(this);
    }

    /**
     * An empty list returns before the listener is called. Each user is stored under getUserId,
     * replacing any older entry for that id.
     */
    public final void cacheAndNotify(List<TUser> users)
    {
        if (users.isEmpty())
        {
            return;
        }

        for (TUser user : users)
        {
            userCache.put(user.getUserId(), user);
        }

        // Only one listener is kept; setListener replaces it, and null stops notifications.
        if (listener != null)
        {
            listener.onUserInfosLoaded(this, users);
        }
    }

    public UserInfoListener listener;

    public interface UserInfoListener
    {
        void onUserInfosLoaded(UserInfoCache cache, List<TUser> user);
    }

    public void setListener(UserInfoListener listener)
    {
        this.listener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event)
    {
        userCache.evictAll();
        // Disposing cancels pending lookups so nothing started before logout reaches the cache; a
        // disposed CompositeDisposable disposes anything added later, hence the fresh instance.
        compositeDisposable.dispose();
        compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfoChangedEvent event)
    {
        // The raw cast takes the event data as a List of TUser; other element types fail with
        // ClassCastException when cacheAndNotify reads them.
        cacheAndNotify((List) event.getData());
    }
}
