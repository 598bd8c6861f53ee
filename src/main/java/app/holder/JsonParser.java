package app.holder;

/**
 * Base of the holders that carry one value as an event (ConfigHolder, ResultHolder,
 * ItemListHolder); read the public field or {@link #getData()}.
 */
public class JsonParser<T> {
    public final T data;

    public JsonParser(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
