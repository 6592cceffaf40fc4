/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.collect;

import java.util.Arrays;

/** A set of ints (open addressing); iteration and toArray follow the hash order. */
public class SetInt {
    private static final int FREE = Integer.MIN_VALUE;
    private int[] keys;
    private int size;
    private boolean hasFree;

    public SetInt() {
        this(16);
    }

    public SetInt(int initialCapacity) {
        keys = new int[Integer.highestOneBit(Math.max(4, initialCapacity) * 2 - 1) * 2];
        Arrays.fill(keys, FREE);
    }

    public boolean add(int key) {
        if (key == FREE) {
            if (hasFree) return false;
            hasFree = true;
            size++;
            return true;
        }
        if ((size + 1) * 2 > keys.length) rehash(keys.length * 2);
        int i = slot(keys, key);
        if (keys[i] == key) return false;
        keys[i] = key;
        size++;
        return true;
    }

    public boolean contains(int key) {
        if (key == FREE) return hasFree;
        return keys[slot(keys, key)] == key;
    }

    public boolean remove(int key) {
        if (!contains(key)) return false;
        int[] rest = toArray();
        clear();
        for (int k : rest) {
            if (k != key) add(k);
        }
        return true;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        Arrays.fill(keys, FREE);
        size = 0;
        hasFree = false;
    }

    public int[] toArray() {
        int[] result = new int[size];
        int n = 0;
        if (hasFree) result[n++] = FREE;
        for (int k : keys) {
            if (k != FREE) result[n++] = k;
        }
        return result;
    }

    public IteratorInt iterator() {
        final int[] values = toArray();
        return new IteratorInt() {
            int next;

            public boolean hasNext() {
                return next < values.length;
            }

            public int next() {
                return values[next++];
            }
        };
    }

    /**
     * This hash is the stub's own, so the order that toArray and the iterator give need not match
     * the order of the MAT class.
     */
    private static int slot(int[] table, int key) {
        int mask = table.length - 1;
        int i = (key * 0x9E3779B9) >>> 1 & mask;
        while (table[i] != FREE && table[i] != key) i = (i + 1) & mask;
        return i;
    }

    private void rehash(int capacity) {
        int[] old = keys;
        keys = new int[capacity];
        Arrays.fill(keys, FREE);
        for (int k : old) {
            if (k != FREE) keys[slot(keys, k)] = k;
        }
    }
}
