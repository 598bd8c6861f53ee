package task;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.subjects.CompletableSubject;

/**
 * Runs Single tasks one at a time, in the order they are handed in: a task starts only when the
 * one before it has succeeded, failed or been disposed. The returned Single must be subscribed
 * for the queue to move on.
 */
public class SingleTaskRunner {
    /**
     * Completes when the last task handed in has ended.
     */
    private CompletableSubject last;

    public SingleTaskRunner() {
        last = CompletableSubject.create();
        last.onComplete();
    }

    /**
     * The task is created when its turn comes, not when it is handed in.
     */
    public synchronized <T> Single<T> run(Callable<? extends SingleSource<? extends T>> task) {
        CompletableSubject previous = last;
        CompletableSubject done = CompletableSubject.create();
        last = done;
        return previous.andThen(Single.<T>defer(task)).doFinally(done::onComplete);
    }
}
