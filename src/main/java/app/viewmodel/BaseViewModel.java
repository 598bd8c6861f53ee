package app.viewmodel;

import viewmodel.ToastViewModel;

/**
 * Base of the app's view models: errors of their requests are logged and shown as toasts.
 */
public class BaseViewModel extends ToastViewModel {

    public void handleError(Throwable throwable) {
        throwable.printStackTrace();
        showError(throwable);
    }
}
