package mf;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory cache that holds at most maxSize entries and drops the eldest ones beyond that.
 * In access order (the default) a read makes an entry young again; otherwise entries leave in
 * the order they were put. Callers drop stale entries themselves by their own time stamps.
 */
public class ExpiringCache<K, V> {

    public final LinkedHashMap<K, V> map;
    public long maxSize;

    public ExpiringCache(long maxSize) {
        this(maxSize, true);
    }

    public ExpiringCache(long maxSize, boolean accessOrder) {
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<>(16, 0.75f, accessOrder);
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        V previous = map.put(key, value);
        trimToSize();
        return previous;
    }

    public synchronized V remove(K key) {
        return map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }

    /** Same as {@link #clear()}. */
    public void evictAll() {
        clear();
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized long getMaxSize() {
        return maxSize;
    }

    /** Sets the limit and drops the eldest entries beyond it. */
    public synchronized void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        trimToSize();
    }

    /** Same as {@link #setMaxSize(long)}. */
    public void resize(long maxSize) {
        setMaxSize(maxSize);
    }

    private void trimToSize() {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        while (map.size() > maxSize && iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }
}
