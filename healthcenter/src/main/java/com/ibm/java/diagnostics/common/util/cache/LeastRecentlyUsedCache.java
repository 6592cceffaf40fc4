package com.ibm.java.diagnostics.common.util.cache;

import java.util.LinkedHashMap;

/**
 * A thread safe, limited size cache that throws out the least recently used
 * elements when the cache is full.
 * 
 * The order of the keys is implemented by using a {@link LinkedHashMap}.
 * 
 * @param <T1>
 *            the key type
 * @param <T2>
 *            the value type
 */
public class LeastRecentlyUsedCache<T1, T2> {

    /**
     * Maximum number of elements to store.
     */
    private final static int MAX_SIZE = 1000;

    /**
     * A map to hold the data, it is ordered by least recently used first.
     */
    private final LinkedHashMap<T1, T2> map = new LinkedHashMap<T1, T2>(MAX_SIZE, 0.75f, true);

    private Object listLock = new Object();

    public LeastRecentlyUsedCache() {
    }

    public void clear() {
        synchronized (listLock) {
            map.clear();
        }
    }

    /**
     * Lookups take the lock too, because with access ordering a get moves the entry to the end and
     * so changes the map.
     */
    public T2 get(Object key) {
        synchronized (listLock) {
            return map.get(key);
        }
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public T2 put(T1 key, T2 value) {
        synchronized (listLock) {
            /*
             * Throw out the least recently used entry if the map is full.
             */
            if (map.size() > MAX_SIZE - 1) {
                // The access-ordered map keeps the least recently used key first. Eviction runs
                // before the put, so a new key added at 1000 entries leaves the size at 1000.
                final T1 leastRecentlyUsed = map.keySet().iterator().next();
                map.remove(leastRecentlyUsed);
            }
            /*
             * Add the new entry to the cache.
             */
            return map.put(key, value);
        }
    }

    public T2 remove(Object key) {
        synchronized (listLock) {
            return map.remove(key);
        }
    }

    public int size() {
        synchronized (listLock) {
            return map.size();
        }
    }
}
