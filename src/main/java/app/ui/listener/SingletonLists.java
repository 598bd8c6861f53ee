/*
 * Builds a one-element unmodifiable list through ImmutableLists, so a null argument throws
 * NullPointerException.
 */
package app.ui.listener;

import java.util.List;

public final class SingletonLists {
    @SuppressWarnings("unchecked")
    public static <T> List<T> singletonList(T object) {
        return (List<T>) ImmutableLists.copyUnmodifiable(new Object[]{object});
    }
}
