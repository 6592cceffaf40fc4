/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.inspections.collectionextract;

import org.eclipse.mat.snapshot.model.IObject;

/** The contents of a collection object, read from the heap. */
public abstract class AbstractExtractedCollection<E, X> implements Iterable<E> {
    final IObject collection;

    AbstractExtractedCollection(IObject collection) {
        this.collection = collection;
    }

    public IObject getCollection() {
        return collection;
    }

    public abstract Integer size();

    public boolean isEmpty() {
        return size() == 0;
    }

    /** The ids of the elements (of the keys and values for a map), nulls left out. */
    public abstract int[] extractEntryIds();
}
