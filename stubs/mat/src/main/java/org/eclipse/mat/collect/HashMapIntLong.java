/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.collect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** A map from int keys to long values, in insertion order. */
public class HashMapIntLong {
    /**
     * Entries keep insertion order here, so getAllKeys, getAllValues, keys and values follow
     * first-put order; the MAT class hashes into arrays and gives its own table order.
     */
    private final Map<Integer, Long> map = new LinkedHashMap<Integer, Long>();

    public boolean put(int key, long value) {
        return map.put(key, value) == null;
    }

    /** @throws NoSuchElementException when the key is absent */
    public long get(int key) {
        Long value = map.get(key);
        if (value == null) throw new NoSuchElementException("no value for key " + key);
        return value;
    }

    public boolean containsKey(int key) {
        return map.containsKey(key);
    }

    public boolean remove(int key) {
        return map.remove(key) != null;
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void clear() {
        map.clear();
    }

    public int[] getAllKeys() {
        int[] keys = new int[map.size()];
        int i = 0;
        for (int k : map.keySet()) keys[i++] = k;
        return keys;
    }

    public long[] getAllValues() {
        long[] values = new long[map.size()];
        int i = 0;
        for (long v : map.values()) values[i++] = v;
        return values;
    }

    public IteratorInt keys() {
        final int[] keys = getAllKeys();
        return new IteratorInt() {
            int next;

            public boolean hasNext() {
                return next < keys.length;
            }

            public int next() {
                return keys[next++];
            }
        };
    }

    public IteratorLong values() {
        final long[] values = getAllValues();
        return new IteratorLong() {
            int next;

            public boolean hasNext() {
                return next < values.length;
            }

            public long next() {
                return values[next++];
            }
        };
    }
}
