/*
 * Describes a sized, iterable collection found in the heap whose entries refer to objects by int;
 * map entries add key and value objects and a string search on each, exact or fuzzy.
 */
package com.ibm.ws.heapdump;

public interface RefCollection<T extends RefCollection.Ref> extends Iterable<T> {
    public static interface Ref {
        int object();
    }

    public static interface MapEntryRef extends Ref {
        int key();
        int value();

        boolean findKey(boolean fuzzySearch, String string);
        boolean findValue(boolean fuzzySearch, String string);
    }

    int size();
}
