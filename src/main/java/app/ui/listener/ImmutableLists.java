/*
 * Copies an array into a new ArrayList sized to it and returns a read-only view, so later writes
 * to the array do not reach the list.
 */
package app.ui.listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableLists {
    public static List copyUnmodifiable(Object[] elements) {
        ArrayList<Object> list = new ArrayList<>(elements.length);
        for (Object element : elements) {
            // Any null element throws NullPointerException, so the result never holds null.
            Objects.requireNonNull(element);
            list.add(element);
        }
        return Collections.unmodifiableList(list);
    }
}
