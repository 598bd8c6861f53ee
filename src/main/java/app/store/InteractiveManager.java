/*
 * Stores and reads interactive messages through DatabaseExecutor and getFriendDao, wrapping each
 * operation in an RxJava Single subscribed on the io scheduler. Every public ...Async method
 * builds a Single whose body is a private method that does the database work and completes the
 * emitter, so nothing touches the database until the Single is subscribed. Changes to unread state
 * are announced through getClient() from CacheBase: a save posts InteractiveAddedEvent and a
 * freshly counted unread total, and the two reset methods post an unread count of 0 when the DAO
 * reports a positive result.
 */
package app.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.datacenter.db.entity.TInteractive;

import java.util.List;

import app.db.DatabaseExecutor;
import app.error2.CodedException;
import app.holder.InteractiveAddedEvent;
import app.holder.InteractiveUnreadEvent;

import startup.StringRes;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class InteractiveManager extends CacheBase
{
    /**
     * volatile pairs with the double-checked locking in getInstance so other threads see a fully
     * constructed instance.
     */
    public static volatile InteractiveManager instance = null;

    public static InteractiveManager getInstance()
    {
        if (instance == null)
        {
            synchronized (InteractiveManager.class)
            {
                if (instance == null)
                {
                    instance = new InteractiveManager();
                }
            }
        }
        return instance;
    }

    /**
     * The insert's returned id decides success: a positive id is written back onto the entity,
     * otherwise the Single fails with CodedException code 1 and the localized insert_failed text,
     * and no event is posted.
     */
    private void saveInteractive(@NonNull TInteractive tInteractive, @NonNull SingleEmitter<Boolean> emitter) throws Exception
    {
        long id = DatabaseExecutor.getInstance().execute(database -> database.getFriendDao().insert(tInteractive));
        if (id > 0)
        {
            tInteractive.setId(id);
        }
        else
        {
            emitter.onError(new CodedException(1, com.blankj.utilcode.util.Utils.getApp().getString(
                    StringRes.insert_failed)));
            return;
        }
        // Events go out only after a successful insert, and the unread total is queried after the
        // insert so the count reflects the table including the new row.
        getClient().post(new InteractiveAddedEvent(tInteractive));
        getClient().post(new InteractiveUnreadEvent(DatabaseExecutor.getInstance().execute(database ->
                database.getFriendDao().countUnread())));
        emitter.onSuccess(true);
    }

    /**
     * 保存一条互动消息
     */
    public Single<Boolean> saveInteractiveAsync(@NonNull TInteractive tInteractive)
    {
        return Single.<Boolean>create(e -> saveInteractive(tInteractive, e)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Only a positive value from markAllRead triggers the zero-unread event; with 0 nothing is
     * posted, yet the Single still succeeds with true.
     */
    private void updateUnreadBadge(@NonNull SingleEmitter<Boolean> emitter) throws Exception
    {
        int badgeCount = DatabaseExecutor.getInstance().execute(database -> database.getFriendDao()
                .markAllRead());

        if (badgeCount > 0)
        {
            getClient().post(new InteractiveUnreadEvent(0));
        }

        emitter.onSuccess(true);
    }

    public Single<Boolean> updateUnreadBadgeAsync()
    {
        return Single.create(this::updateUnreadBadge).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private void loadInteractivePage(@Nullable Long lastTime, int size,
            @NonNull SingleEmitter<List<TInteractive>> emitter)
            throws Exception
    {
        // A null lastTime asks for the first page by using Long.MAX_VALUE as the time bound; later
        // pages pass the previous page's end time, e.g. queryBefore(lastTime, 20).
        long pageLastTime = (lastTime != null) ? lastTime : Long.MAX_VALUE;

        List<TInteractive> tInteractives = DatabaseExecutor.getInstance().execute(database -> database.getFriendDao().queryBefore(pageLastTime,
                size));
        emitter.onSuccess(tInteractives);
    }

    /**
     * 加载互动列表
     *
     * @param lastTime 上一次结束的时间
     * @param size 分页总量
     */
    public Single<List<TInteractive>> loadInteractivePageAsync(@Nullable Long lastTime, int size)
    {
        return Single.<List<TInteractive>>create(e -> loadInteractivePage(lastTime, size, e)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Same flow as updateUnreadBadge, but the DAO call is resetUnread; a positive result posts an
     * unread count of 0.
     */
    private void updateBadgePending(@NonNull SingleEmitter<Boolean> emitter) throws Exception
    {
        int badgeCount = DatabaseExecutor.getInstance().execute(database -> database.getFriendDao()
                .resetUnread());

        if (badgeCount > 0)
        {
            getClient().post(new InteractiveUnreadEvent(0));
        }

        emitter.onSuccess(true);
    }

    public Single<Boolean> updateBadgePendingAsync()
    {
        return Single.create(this::updateBadgePending).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * The DAO's count is emitted as is; an exception thrown inside the Single body reaches
     * subscribers as onError.
     */
    private void loadUnreadTotal(@NonNull SingleEmitter<Integer> emitter) throws Exception
    {
        emitter.onSuccess(DatabaseExecutor.getInstance().execute(database ->
                database.getFriendDao().countUnread()));
    }

    /**
     * 查询未读总数
     *
     * @return 未读总数
     */
    public Single<Integer> loadUnreadTotalAsync()
    {
        return Single.create(this::loadUnreadTotal).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
