package common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs queued tasks one after another on the main thread. Each task is handed a completion
 * Runnable and the next task starts only after that Runnable has run, so asynchronous steps never
 * overlap. Running the completion more than once has no further effect.
 */
public class SerialQueue {

    /**
     * One step of work. It must run the given completion when it is finished, on error paths too.
     */
    public interface Task {
        void run(Runnable completion);
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Queue<Task> tasks = new ArrayDeque<>();
    public boolean running;

    /**
     * Adds a task. It starts at once (posted to the main thread) when the queue is idle.
     */
    public void enqueue(Task task) {
        synchronized (this) {
            tasks.add(task);
            if (running) {
                return;
            }
            running = true;
        }
        handler.post(this::runNext);
    }

    private void runNext() {
        final Task task;
        synchronized (this) {
            task = tasks.poll();
            if (task == null) {
                running = false;
                return;
            }
        }
        final boolean[] done = new boolean[1];
        Runnable completion = () -> {
            synchronized (done) {
                if (done[0]) {
                    return;
                }
                done[0] = true;
            }
            handler.post(this::runNext);
        };
        try {
            task.run(completion);
        } catch (RuntimeException e) {
            completion.run();
            throw e;
        }
    }
}
