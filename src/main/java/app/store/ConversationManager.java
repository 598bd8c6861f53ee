/*
 * Reads and writes conversation rows through DbHelper's database, wrapping each operation in an
 * RxJava Single that runs on the io scheduler. observeConversation looks up a conversation by
 * target id and wraps the row in an ApiResult. saveConversation inserts a new row built from the
 * target id and the sticky flag. The shared instance is created lazily with double-checked
 * locking.
 */
package app.store;

import com.evdarex.datacenter.db.entity.TConversation;

import java.util.Collections;

import io.reactivex.Single;

import result.ApiResult;

import qf.DbHelper;

import schedulers.SchedulerProvider;

public class ConversationManager extends CacheBase {
    public static volatile ConversationManager instance;

    public ConversationManager() {

    }

    public static ConversationManager getInstance() {
        if (instance == null) {
            synchronized (ConversationManager.class) {
                if (instance == null) {
                    instance = new ConversationManager();
                }
            }
        }
        return instance;
    }

    /**
     * The query runs only when the Single is subscribed, because create defers its body until
     * then.
     */
    public Single<ApiResult<TConversation>> observeConversation(String targetId) {
        return Single.<ApiResult<TConversation>>create(emitter -> {
            TConversation tConversation = DbHelper.getInstance().withDatabase(database -> {
                return database.getConversationDao().findConversation(targetId);
            });
            emitter.onSuccess(ApiResult.of(tConversation));
        })
                .subscribeOn(SchedulerProvider.io());
    }

    /**
     * Emits true once insertAll returns; an exception thrown by the insert reaches subscribers as
     * an error through create.
     */
    public Single<Boolean> saveConversation(String targetId, boolean stickyOnTop) {
        return Single.<Boolean>create(emitter -> {
            DbHelper.getInstance().withDatabase(database -> {
                return database.getConversationDao().insertAll(Collections.singletonList(
                        new TConversation(
                                targetId,
                                stickyOnTop
                        )));
            });
            emitter.onSuccess(true);
        }).subscribeOn(SchedulerProvider.io());
    }
}
