/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.collect;

/** A list of ints for very many entries. */
public class ArrayIntBig {
    private final ArrayInt values = new ArrayInt(1024);

    public void add(int element) {
        values.add(element);
    }

    public void addAll(int[] elements) {
        values.addAll(elements);
    }

    public int get(int index) {
        return values.get(index);
    }

    public int length() {
        return values.size();
    }

    public int size() {
        return values.size();
    }

    public int[] toArray() {
        return values.toArray();
    }
}
