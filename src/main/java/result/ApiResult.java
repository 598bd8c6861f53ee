package result;

import java.util.NoSuchElementException;

/**
 * A result that holds a value or nothing, for Rx types that cannot carry null (a Single of an
 * optional user, a picked picture that may be absent, a parsed API response's data).
 */
public final class ApiResult<T> {

    private static final ApiResult<?> EMPTY = new ApiResult<>(null);

    private final T data;

    private ApiResult(T data) {
        this.data = data;
    }

    /**
     * A result without a value.
     */
    @SuppressWarnings("unchecked")
    public static <T> ApiResult<T> empty() {
        return (ApiResult<T>) EMPTY;
    }

    /**
     * A result holding the value; a null value gives an empty result.
     */
    public static <T> ApiResult<T> of(T data) {
        return data == null ? empty() : new ApiResult<>(data);
    }

    /**
     * Same as {@link #of(Object)}.
     */
    public static <T> ApiResult<T> success(T data) {
        return of(data);
    }

    /**
     * True when a value is held.
     */
    public boolean isPresent() {
        return data != null;
    }

    /**
     * Same as {@link #isPresent()}.
     */
    public boolean isSuccess() {
        return isPresent();
    }

    /**
     * Same as {@link #isPresent()}.
     */
    public boolean hasData() {
        return isPresent();
    }

    /**
     * True when no value is held.
     */
    public boolean isEmpty() {
        return data == null;
    }

    /**
     * The value, or null when there is none.
     */
    public T getData() {
        return data;
    }

    /**
     * Same as {@link #getData()}.
     */
    public T getValue() {
        return data;
    }

    /**
     * The value; throws when there is none.
     */
    public T get() {
        if (data == null) {
            throw new NoSuchElementException("No value present");
        }
        return data;
    }
}
