package livedata;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * A screen state that view models set from any thread: {@link #setData} sets the value at once on
 * the main thread and posts it from other threads.
 */
public class StateLiveData<T> extends MutableLiveData<T> {

    public StateLiveData() {
        super();
    }

    public StateLiveData(T value) {
        super(value);
    }

    public void setData(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }

    /**
     * The current value; a value posted from another thread shows here once the main thread has
     * set it.
     */
    public T getData() {
        return getValue();
    }
}
