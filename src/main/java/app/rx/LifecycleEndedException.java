/*
 * Thrown by a ThrowingFunction to signal that the lifecycle has ended; RxHelper.execute may route
 * it to AutoDispose's outside-scope handler.
 */
package app.rx;

import com.uber.autodispose.OutsideScopeException;

public class LifecycleEndedException extends OutsideScopeException {

    public LifecycleEndedException() {
        this("Lifecycle has ended!");
    }

    public LifecycleEndedException(String message) {
        super(message);
    }
}
