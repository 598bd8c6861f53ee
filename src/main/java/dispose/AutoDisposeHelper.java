package dispose;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ScopeProvider;

/**
 * Binds an Rx chain to a scope (usually a lifecycle through AndroidLifecycleScopeProvider), so the
 * subscription is disposed when the scope ends. Used as {@code .as(AutoDisposeHelper.bind(scope))}.
 * The other method names are the same converter under the names callers use.
 */
public final class AutoDisposeHelper {

    private AutoDisposeHelper() {
    }

    /**
     * The converter that disposes the chain when the scope ends.
     */
    public static <T> AutoDisposeConverter<T> bind(ScopeProvider scope) {
        return AutoDispose.autoDisposable(scope);
    }

    /** Same as {@link #bind(ScopeProvider)}. */
    public static <T> AutoDisposeConverter<T> autoDisposable(ScopeProvider scope) {
        return bind(scope);
    }

    /** Same as {@link #bind(ScopeProvider)}. */
    public static <T> AutoDisposeConverter<T> autoDispose(ScopeProvider scope) {
        return bind(scope);
    }

    /** Same as {@link #bind(ScopeProvider)}. */
    public static <T> AutoDisposeConverter<T> autoDisposer(ScopeProvider scope) {
        return bind(scope);
    }

    /** Same as {@link #bind(ScopeProvider)}. */
    public static <T> AutoDisposeConverter<T> bindTo(ScopeProvider scope) {
        return bind(scope);
    }

    /** Same as {@link #bind(ScopeProvider)}. */
    public static <T> AutoDisposeConverter<T> bindLifecycle(ScopeProvider scope) {
        return bind(scope);
    }

    /** Same as {@link #bind(ScopeProvider)}. */
    public static <T> AutoDisposeConverter<T> create(ScopeProvider scope) {
        return bind(scope);
    }

    /** Same as {@link #bind(ScopeProvider)}. */
    public static <T> AutoDisposeConverter<T> createConverter(ScopeProvider scope) {
        return bind(scope);
    }

    /** Same as {@link #bind(ScopeProvider)}. */
    public static <T> AutoDisposeConverter<T> and(ScopeProvider scope) {
        return bind(scope);
    }
}
