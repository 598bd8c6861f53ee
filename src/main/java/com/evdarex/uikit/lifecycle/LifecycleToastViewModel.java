/*
 * Lifecycle-aware view model that routes toast and error requests to one MessageBuilder, whose
 * LiveData message the UI observes through getToastMessage.
 */
package com.evdarex.uikit.lifecycle;

import androidx.lifecycle.MutableLiveData;

import message.MessageBuilder;

public class LifecycleToastViewModel extends LifecycleViewModel {
    public final MessageBuilder toast = new MessageBuilder();

    public void clear() {
        toast.clear();
    }

    public MutableLiveData<String> getToastMessage() {
        return toast.getDataMessage();
    }

    public void showToast(String message) {
        toast.message(message);
    }

    public void showError(Throwable throwable) {
        toast.errorToastMessage(throwable);
    }
}
