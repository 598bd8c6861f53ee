package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Reads and writes JSON (notify payloads, custom IM message data, config documents) with Gson.
 */
public class JsonParser {

    public static volatile JsonParser instance;

    public final Gson gson = new Gson();

    public static JsonParser getInstance() {
        if (instance == null) {
            synchronized (JsonParser.class) {
                if (instance == null) {
                    instance = new JsonParser();
                }
            }
        }
        return instance;
    }

    /** Parses the JSON text into the class. */
    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /** Parses the JSON text into the (generic) type. */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /** Same as {@link #fromJson(String, Class)}. */
    public <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }

    /** Writes the object as JSON text. */
    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
