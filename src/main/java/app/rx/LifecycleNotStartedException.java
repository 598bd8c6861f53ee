package app.rx;

import te.o_2;

/**
 * Thrown by RxHelper.execute when the spec has no current value yet.
 */
public class LifecycleNotStartedException extends o_2 {

    public LifecycleNotStartedException() {
        this("Lifecycle hasn't started!");
    }

    public LifecycleNotStartedException(String message) {
        super(message);
    }
}
