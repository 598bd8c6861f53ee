package app.api;

import yn.q_2;

public interface StateProvider {
    /**
     * Active state can be observed through q_2 or read directly with isActive.
     */
    q_2<Boolean> observeActive();

    boolean isActive();
}
