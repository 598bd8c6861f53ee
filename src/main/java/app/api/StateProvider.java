package app.api;

import io.reactivex.Single;

public interface StateProvider {
    /**
     * Active state can be observed through Single or read directly with isActive.
     */
    Single<Boolean> observeActive();

    boolean isActive();
}
