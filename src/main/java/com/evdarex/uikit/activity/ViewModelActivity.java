/*
 * After BaseActivity's creation sequence, obtains a view model of the subclass's chosen class from
 * ViewModelProvider and then calls initViewModel so subclasses can observe it.
 */
package com.evdarex.uikit.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public abstract class ViewModelActivity<T extends ViewModel> extends BaseActivity {
    public T viewModel;

    public abstract Class<T> getViewModelClass();

    public void initViewModel() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when BaseActivity finished the task early, so no view model is created for a
        // closing activity.
        if (restarting) {
            return;
        }
        viewModel = new ViewModelProvider(this).get(getViewModelClass());
        initViewModel();
    }

    public T getViewModel() {
        return viewModel;
    }
}
