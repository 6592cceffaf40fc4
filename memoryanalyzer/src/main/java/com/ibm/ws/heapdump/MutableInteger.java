package com.ibm.ws.heapdump;

/**
 * An int that can be changed in place: a counter kept in a map, or a reusable lookup key.
 */
class MutableInteger implements Comparable<MutableInteger> {
    /**
     * hashCode and compareTo read this field, so it must not change while the instance is a key in
     * a hash or sorted collection.
     */
    int value;

    MutableInteger() {
    }

    MutableInteger(int value) {
        this.value = value;
    }

    @Override
    public int compareTo(MutableInteger other) {
        return Integer.compare(value, other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableInteger && ((MutableInteger) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
