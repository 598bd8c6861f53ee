// Stand-in for MMKV (its native part cannot load on the JVM): a key-value store per id that keeps
// its values in memory and in a JSON file under <files>/mmkv once initialize() has named the
// directory. getObject/putObject store an object as its Gson JSON.
package com.tencent.mmkv;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MMKV {
    private static final Map<String, MMKV> INSTANCES = new HashMap<>();
    private static final Gson GSON = new Gson();
    public static File rootDir;

    public final String mmapId;
    public final String cryptKey;
    public final int ashmemFd;
    public final int ashmemMetaFd;
    private final Map<String, String> values = new HashMap<>();

    private MMKV(String mmapId, String cryptKey, int ashmemFd, int ashmemMetaFd) {
        this.mmapId = mmapId;
        this.cryptKey = cryptKey;
        this.ashmemFd = ashmemFd;
        this.ashmemMetaFd = ashmemMetaFd;
        load();
    }

    /** Names the directory of the stores; returns it. */
    public static String initialize(Context context) {
        synchronized (INSTANCES) {
            rootDir = new File(context.getFilesDir(), "mmkv");
            rootDir.mkdirs();
            INSTANCES.clear();
            return rootDir.getAbsolutePath();
        }
    }

    public static MMKV mmkvWithID(String mmapId) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(mmapId, id -> new MMKV(id, null, -1, -1));
        }
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    /**
     * Ignores fd, metaFd and cryptKey and returns the plain store of that id, whose ashmemFD() is
     * -1, unlike MMKV, which maps the shared memory and applies the key.
     */
    public static MMKV mmkvWithAshmemFD(String mmapId, int fd, int metaFd, String cryptKey) {
        return mmkvWithID(mmapId);
    }

    public String mmapID() {
        return mmapId;
    }

    public int ashmemFD() {
        return ashmemFd;
    }

    public int ashmemMetaFD() {
        return ashmemMetaFd;
    }

    public String cryptKey() {
        return cryptKey;
    }

    /**
     * Before initialize() the root is null, so stores live in memory only and nothing is written,
     * whereas MMKV throws an IllegalStateException when used uninitialized.
     */
    private File file() {
        return rootDir == null ? null : new File(rootDir, mmapId + ".json");
    }

    private void load() {
        File file = file();
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
        } catch (IOException | JSONException ignored) {
        }
    }

    private void save() {
        File file = file();
        if (file == null) {
            return;
        }
        try {
            Files.write(file.toPath(), new JSONObject(values).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    private synchronized MMKV put(String key, Object value) {
        values.put(key, String.valueOf(value));
        save();
        return this;
    }

    private synchronized String get(String key) {
        return values.get(key);
    }

    public MMKV putString(String key, String value) {
        if (value == null) {
            return remove(key);
        }
        return put(key, value);
    }

    public String getString(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    public MMKV putInt(String key, int value) {
        return put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        String value = get(key);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public MMKV putLong(String key, long value) {
        return put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        String value = get(key);
        try {
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public MMKV putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * Always answers true, even when save() swallowed an IOException, whereas MMKV reports whether
     * the write succeeded.
     */
    public boolean encode(String key, String value) {
        putString(key, value);
        return true;
    }

    public boolean encode(String key, int value) {
        putInt(key, value);
        return true;
    }

    public boolean encode(String key, long value) {
        putLong(key, value);
        return true;
    }

    public boolean encode(String key, boolean value) {
        putBoolean(key, value);
        return true;
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    /** Stores an object as its Gson JSON (null removes the key). */
    public MMKV putObject(String key, Object value) {
        return value == null ? remove(key) : put(key, GSON.toJson(value));
    }

    /** The object stored under key, or null. */
    public <T> T getObject(String key, Class<T> type) {
        String value = get(key);
        try {
            return value == null ? null : GSON.fromJson(value, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public <T> T getObjectOrDefault(String key, Class<T> type, T defaultValue) {
        T value = getObject(key, type);
        return value == null ? defaultValue : value;
    }

    public boolean contains(String key) {
        return get(key) != null;
    }

    public synchronized MMKV remove(String key) {
        values.remove(key);
        save();
        return this;
    }

    public void removeValueForKey(String key) {
        remove(key);
    }

    public synchronized void clearAll() {
        values.clear();
        save();
    }

    public synchronized String[] allKeys() {
        return values.keySet().toArray(new String[0]);
    }

    public void apply() {
    }

    public boolean commit() {
        return true;
    }
}
