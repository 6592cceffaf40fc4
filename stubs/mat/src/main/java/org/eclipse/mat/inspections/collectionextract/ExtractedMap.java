/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.inspections.collectionextract;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.snapshot.model.IObject;

/** The entries of a map, key and value objects (either may be null). */
public class ExtractedMap extends AbstractExtractedCollection<Map.Entry<IObject, IObject>, IObject> {
    final List<Map.Entry<IObject, IObject>> entries;

    ExtractedMap(IObject map, List<Map.Entry<IObject, IObject>> entries) {
        super(map);
        this.entries = entries;
    }

    public Integer size() {
        return entries.size();
    }

    public Iterator<Map.Entry<IObject, IObject>> iterator() {
        return Collections.unmodifiableList(entries).iterator();
    }

    /** The value of the first entry whose key is this object, or null. */
    public IObject getByKeyIdentity(IObject key) {
        for (Map.Entry<IObject, IObject> e : entries) {
            if (e.getKey() != null && key != null && e.getKey().getObjectId() == key.getObjectId()) return e.getValue();
        }
        return null;
    }

    public int[] extractEntryIds() {
        ArrayInt ids = new ArrayInt();
        for (Map.Entry<IObject, IObject> e : entries) {
            if (e.getKey() != null) ids.add(e.getKey().getObjectId());
            if (e.getValue() != null) ids.add(e.getValue().getObjectId());
        }
        return ids.toArray();
    }
}
