package app.http;

import app.error2.CodedException;

import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.Utils;

import java.util.LinkedList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

import startup.StringRes;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * Records in-flight requests so cancelAll can fail and dispose them all at once.
 */
public class RequestTracker {

    public Disposable disposable;
    public SingleEmitter<?> subscriber;
    /**
     * Guarded by synchronizing on the list itself.
     */
    public static final List<RequestTracker> PENDING_REQUESTS = new LinkedList<>();

    public static void cancelAll() {
        List<RequestTracker> trackers;
        synchronized (PENDING_REQUESTS) {
            // Copy and clear under the lock, then notify outside it, so subscriber callbacks run
            // without holding the lock.
            trackers = new LinkedList<>(PENDING_REQUESTS);
            PENDING_REQUESTS.clear();
        }

        for (RequestTracker tracker : trackers) {
            // Subscribers get code -1 with the localized cancel message before their request is
            // disposed. A request still starting on its thread has no disposable yet; the failed
            // subscriber disposes it once it has one.
            tracker.subscriber.onError(new CodedException(-1, Utils.getApp().getString(StringRes.request_cancelled)));
            if (tracker.disposable != null && !tracker.disposable.isDisposed())
                tracker.disposable.dispose();
        }
    }

    public static <E> void subscribe(Single<E> source, final SingleEmitter<? super E> subscriber) throws Exception {
        RequestTracker tracker = new RequestTracker();
        tracker.subscriber = subscriber;
        synchronized (PENDING_REQUESTS) {
            PENDING_REQUESTS.add(tracker);
        }
        // Both outcomes remove the tracker under the lock before forwarding the result.
        tracker.disposable = source.subscribe(
            res -> {
                synchronized (PENDING_REQUESTS) {
                    PENDING_REQUESTS.remove(tracker);
                }
                subscriber.onSuccess(res);
            },
            t -> {
                synchronized (PENDING_REQUESTS) {
                    PENDING_REQUESTS.remove(tracker);
                }
                subscriber.onError(t);
        });
        // A subscriber that goes away (its screen closed) takes its tracker out and disposes the
        // request; set after the request starts, so one disposed meanwhile disposes it at once.
        subscriber.setCancellable(() -> {
            synchronized (PENDING_REQUESTS) {
                PENDING_REQUESTS.remove(tracker);
            }
            tracker.disposable.dispose();
        });
    }

    /**
     * Each subscription to the returned source registers its own tracker.
     */
    public static <E> Single<E> trackRequest(Single<E> source) {
        return Single.<E>create(s -> subscribe(source, s)).subscribeOn(Schedulers.io());
    }
}
