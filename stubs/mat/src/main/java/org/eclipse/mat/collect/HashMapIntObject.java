/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A map from int keys to objects, in insertion order. */
public class HashMapIntObject<E> {
    /**
     * Insertion order is kept here, so getAllKeys, getAllValues, keys and values follow first-put
     * order; the MAT class gives the order of its hash table.
     */
    private final Map<Integer, E> map = new LinkedHashMap<Integer, E>();

    public E put(int key, E value) {
        return map.put(key, value);
    }

    public E get(int key) {
        return map.get(key);
    }

    public boolean containsKey(int key) {
        return map.containsKey(key);
    }

    public E remove(int key) {
        return map.remove(key);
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

    public Object[] getAllValues() {
        return map.values().toArray();
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getAllValues(T[] a) {
        return map.values().toArray(a);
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

    public Iterator<E> values() {
        return new ArrayList<E>(map.values()).iterator();
    }
}
