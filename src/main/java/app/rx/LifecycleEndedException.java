package app.rx;

import te.o_2;

/**
 * Thrown by a chain function; RxHelper.execute can hand it to a global consumer instead of
 * failing.
 */
public class LifecycleEndedException extends o_2 {

    public LifecycleEndedException() {
        this("Lifecycle has ended!");
    }

    public LifecycleEndedException(String message) {
        super(message);
    }
}
