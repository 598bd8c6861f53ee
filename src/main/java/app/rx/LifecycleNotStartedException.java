/*
 * Thrown by RxHelper.execute when the spec's current value is null, before the function runs.
 */
package app.rx;

import com.uber.autodispose.OutsideScopeException;

public class LifecycleNotStartedException extends OutsideScopeException {

    public LifecycleNotStartedException() {
        this("Lifecycle hasn't started!");
    }

    public LifecycleNotStartedException(String message) {
        super(message);
    }
}
