/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.inspections.collectionextract;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.snapshot.model.IObject;

/** The elements of a list, set or array; an element may be null. */
public class ExtractedCollection extends AbstractExtractedCollection<IObject, IObject> {
    final List<IObject> elements;

    ExtractedCollection(IObject collection, List<IObject> elements) {
        super(collection);
        this.elements = elements;
    }

    public Integer size() {
        return elements.size();
    }

    public Iterator<IObject> iterator() {
        return Collections.unmodifiableList(elements).iterator();
    }

    public int[] extractEntryIds() {
        ArrayInt ids = new ArrayInt();
        for (IObject o : elements) {
            if (o != null) ids.add(o.getObjectId());
        }
        return ids.toArray();
    }
}
