/*
 * Base for objects that notify registered listeners of changes; subclasses implement refresh.
 */
package app.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class Observable {
    public final List<Listener> listeners = new LinkedList<>();

    public void notifyListeners() {
        // Iterating over a copy lets a listener add or remove listeners inside onChanged without a
        // ConcurrentModificationException; such changes apply from the next notification.
        List<Listener> listenersCopy = new ArrayList<>(listeners);
        for (Listener listener : listenersCopy) {
            listener.onChanged(this);
        }
    }

    public final void addListener(Listener listener) {
        // There is no duplicate check: a listener added twice is called twice, and removeListener
        // drops one entry.
        listeners.add(listener);
    }

    public final void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public abstract void refresh();

    public interface Listener {
        void onChanged(Observable observable);
    }
}
