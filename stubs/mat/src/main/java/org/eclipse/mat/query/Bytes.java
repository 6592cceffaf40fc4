/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.query;

/** A number of bytes, shown as such. */
public final class Bytes implements Comparable<Bytes> {
    private final long value;

    public Bytes(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public int compareTo(Bytes other) {
        return Long.compare(value, other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Bytes && ((Bytes) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.format("%,d", value);
    }
}
