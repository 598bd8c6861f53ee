package app.viewmodel;

import livedata.StateLiveData;

/**
 * A view model value with an optional start value; {@link #update} changes it from any thread.
 */
public class ValueLiveData<T> extends StateLiveData<T> {

    public ValueLiveData() {
        super();
    }

    public ValueLiveData(T initialValue) {
        super(initialValue);
    }

    public void update(T value) {
        setData(value);
    }
}
