package livedata;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A one-off event for a screen (for example "not enough money"): each {@link #send} reaches the
 * observers once, and an observer that starts observing later does not get it again.
 */
public class EventLiveData<T> extends MutableLiveData<T> {

    private final AtomicInteger version = new AtomicInteger(0);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        final int[] seen = {version.get()};
        super.observe(owner, value -> {
            int current = version.get();
            if (seen[0] != current) {
                seen[0] = current;
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        version.incrementAndGet();
        super.setValue(value);
    }

    /**
     * Sends the event from any thread.
     */
    public void send(T value) {
        postValue(value);
    }
}
