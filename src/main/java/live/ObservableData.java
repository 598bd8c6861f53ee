package live;

import livedata.StateLiveData;

/**
 * A value a screen observes while a view model changes it (one gift row of the gift show).
 */
public class ObservableData<T> extends StateLiveData<T> {
}
