package functions;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * Consumers that do nothing, for subscriptions whose result or error is not needed.
 */
public final class Consumers {

    private Consumers() {
    }

    /**
     * A consumer that ignores its value.
     */
    @SuppressWarnings("unchecked")
    public static <T> Consumer<T> empty() {
        return (Consumer<T>) Functions.emptyConsumer();
    }

    /** Same as {@link #empty()}. */
    public static <T> Consumer<T> nothing() {
        return empty();
    }

    /** Same as {@link #empty()}. */
    public static <T> Consumer<T> noOp() {
        return empty();
    }

    /** Same as {@link #empty()}. */
    public static <T> Consumer<T> ignore() {
        return empty();
    }
}
