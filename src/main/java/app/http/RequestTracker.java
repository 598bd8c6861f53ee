package app.http;

import app.error2.CodedException;

import rx.disposables.b_2;

import com.blankj.utilcode.util.j_2;

import java.util.LinkedList;
import java.util.List;

import so.a_2;

import startup.StringRes;

import yn.q_2;
import yn.s_2;

/**
 * Records in-flight requests so cancelAll can fail and dispose them all at once.
 */
public class RequestTracker {

    public b_2 disposable;
    public s_2<?> subscriber;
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
            // disposed.
            tracker.subscriber.onError(new CodedException(-1, j_2.a().getString(StringRes.request_cancelled)));
            if (!tracker.disposable.b())
                tracker.disposable.dispose();
        }
    }

    public static <E> void subscribe(q_2<E> source, final s_2<? super E> subscriber) throws Exception {
        RequestTracker tracker = new RequestTracker();
        tracker.subscriber = subscriber;
        synchronized (PENDING_REQUESTS) {
            PENDING_REQUESTS.add(tracker);
        }
        // Both outcomes remove the tracker under the lock before forwarding the result.
        tracker.disposable = source.b(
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
    }

    /**
     * Each subscription to the returned source registers its own tracker.
     */
    public static <E> q_2<E> trackRequest(q_2<E> source) {
        return q_2.e(s -> subscribe(source, s)).u(a_2.c());
    }
}
