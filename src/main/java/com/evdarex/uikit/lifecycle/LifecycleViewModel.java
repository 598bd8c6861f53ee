/*
 * Records the lifecycle state of whichever owner it is added to as an observer. Each lifecycle
 * event sets currentState to the state the owner is in after that event, so other code can read
 * the owner's phase without holding a Lifecycle reference.
 */
package com.evdarex.uikit.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

public class LifecycleViewModel extends ViewModel implements LifecycleObserver {
    /**
     * Starts at DESTROYED, so before the first ON_CREATE the model reads as not alive.
     */
    public Lifecycle.State currentState = Lifecycle.State.DESTROYED;

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        currentState = Lifecycle.State.CREATED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        currentState = Lifecycle.State.DESTROYED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Pausing drops back only to STARTED; the state reaches CREATED only on ON_STOP.
        currentState = Lifecycle.State.STARTED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        currentState = Lifecycle.State.RESUMED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        currentState = Lifecycle.State.STARTED;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        currentState = Lifecycle.State.CREATED;
    }
}
