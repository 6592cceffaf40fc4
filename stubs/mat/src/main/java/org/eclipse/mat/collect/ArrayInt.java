/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.collect;

import java.util.Arrays;

/** A growable list of ints. */
public class ArrayInt {
    private int[] elements;
    private int size;

    public ArrayInt() {
        this(10);
    }

    public ArrayInt(int initialCapacity) {
        elements = new int[Math.max(1, initialCapacity)];
    }

    public ArrayInt(int[] initialValues) {
        elements = Arrays.copyOf(initialValues, Math.max(1, initialValues.length));
        size = initialValues.length;
    }

    public void add(int element) {
        ensure(size + 1);
        elements[size++] = element;
    }

    public void addAll(int[] values) {
        ensure(size + values.length);
        System.arraycopy(values, 0, elements, size, values.length);
        size += values.length;
    }

    public void addAll(ArrayInt other) {
        addAll(other.toArray());
    }

    public int get(int index) {
        check(index);
        return elements[index];
    }

    public void set(int index, int value) {
        check(index);
        elements[index] = value;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        size = 0;
    }

    public int[] toArray() {
        return Arrays.copyOf(elements, size);
    }

    public void sort() {
        Arrays.sort(elements, 0, size);
    }

    public IteratorInt iterator() {
        return new IteratorInt() {
            int next;

            public boolean hasNext() {
                return next < size;
            }

            public int next() {
                return elements[next++];
            }
        };
    }

    private void check(int index) {
        if (index < 0 || index >= size) throw new ArrayIndexOutOfBoundsException(index);
    }

    private void ensure(int capacity) {
        if (capacity > elements.length) elements = Arrays.copyOf(elements, Math.max(capacity, elements.length * 2));
    }
}
