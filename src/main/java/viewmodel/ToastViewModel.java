package viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * A view model that hands toast messages to its screen: the screen observes
 * {@link #getToastMessage}, shows each message and calls {@link #clear}.
 */
public class ToastViewModel extends ViewModel {
    public final MutableLiveData<String> toastMessage = new MutableLiveData<>();

    public MutableLiveData<String> getToastMessage() {
        return toastMessage;
    }

    /**
     * Can be called from any thread.
     */
    public void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() -> toastMessage.setValue(message));
    }

    /**
     * Shows the error's message; an error without one shows nothing.
     */
    public void showError(Throwable throwable) {
        if (throwable != null && throwable.getMessage() != null) {
            showToast(throwable.getMessage());
        }
    }

    public void clear() {
        toastMessage.setValue(null);
    }
}
