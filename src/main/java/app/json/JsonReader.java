package app.json;

import com.alibaba.fastjson.JSON;

/**
 * Writes objects as JSON text (for logs).
 */
public final class JsonReader {

    private JsonReader() {
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
