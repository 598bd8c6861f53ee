/*
 * Activity base for lifecycle-aware view models that expose a toast message: each non-null message
 * is sent to the Logger, and then the view model's clear is called.
 */
package com.evdarex.uikit.activity;

import androidx.annotation.Nullable;

import app.api.Logger;
import app.inject.ServiceLocator;

import com.evdarex.uikit.lifecycle.LifecycleToastViewModel;

public abstract class LifecycleToastViewModelActivity<T extends LifecycleToastViewModel> extends LifecycleViewModelActivity<T> {

    private void showToast(@Nullable String msg) {
        if (msg != null) {
            ServiceLocator.get(Logger.class).info(msg);
            getViewModel().clear();
        }
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        // Observation is tied to this activity, so messages are delivered only while it is active.
        getViewModel().getToastMessage().observe(this, this::showToast);
    }
}
