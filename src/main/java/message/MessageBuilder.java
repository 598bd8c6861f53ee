package message;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * Holds the toast message a view model hands to its screen: the screen observes
 * {@link #getDataMessage}, shows each message and calls {@link #clear}.
 */
public class MessageBuilder {
    public final MutableLiveData<String> dataMessage = new MutableLiveData<>();

    public MutableLiveData<String> getDataMessage() {
        return dataMessage;
    }

    /**
     * Can be called from any thread.
     */
    public void message(String message) {
        new Handler(Looper.getMainLooper()).post(() -> dataMessage.setValue(message));
    }

    /**
     * Shows the error's message; an error without one shows nothing.
     */
    public void errorToastMessage(Throwable throwable) {
        if (throwable != null && throwable.getMessage() != null) {
            message(throwable.getMessage());
        }
    }

    public void clear() {
        dataMessage.setValue(null);
    }
}
