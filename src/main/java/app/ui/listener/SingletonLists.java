package app.ui.listener;

import java.util.List;

public final class SingletonLists {
    /**
     * Returns a one-element unmodifiable list; a null object throws NullPointerException.
     */
    public static List singletonList(Object object) {
        return ImmutableLists.copyUnmodifiable(new Object[]{object});
    }
}
