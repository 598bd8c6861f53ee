package mf;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Runs steps one after another: each step gets a callback to call when it is done, and the next
 * step starts only then. Used for popups that must not show on top of each other.
 */
public class StepQueue {

    /** One step; it calls onComplete exactly once when it has finished. */
    public interface Step {
        void execute(Runnable onComplete);
    }

    public final Queue<Step> steps = new ArrayDeque<>();
    public boolean running;

    public void add(Step step) {
        steps.add(step);
    }

    /** Starts the first step, unless the queue already runs. */
    public void start() {
        if (!running) {
            next();
        }
    }

    private void next() {
        Step step = steps.poll();
        running = step != null;
        if (step != null) {
            boolean[] done = new boolean[1];
            step.execute(() -> {
                if (!done[0]) {
                    done[0] = true;
                    next();
                }
            });
        }
    }
}
