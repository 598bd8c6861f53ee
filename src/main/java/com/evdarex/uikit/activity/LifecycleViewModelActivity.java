/*
 * Once the base class has created the view model, it is registered as an observer of this
 * activity's lifecycle, so it receives the activity's lifecycle events.
 */
package com.evdarex.uikit.activity;

import androidx.lifecycle.LifecycleObserver;

import com.evdarex.uikit.lifecycle.LifecycleViewModel;

public abstract class LifecycleViewModelActivity<T extends LifecycleViewModel> extends ViewModelActivity<T> {

    @Override
    public void initViewModel() {
        super.initViewModel();
        getLifecycle().addObserver((LifecycleObserver) getViewModel());
    }
}
