/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.inspections.collectionextract;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;

/**
 * Reads the elements of the JDK collections from the heap: lists and sets backed by arrays or
 * linked nodes, and hash, linked and tree maps, following their fields (as the JDK 8 to 17
 * classes name them). Wrappers (synchronized, unmodifiable, sets over maps) are followed to the
 * collection they wrap. Any other object gives null.
 */
public final class CollectionExtractionUtils {
    private CollectionExtractionUtils() {
    }

    /** The collection or map of an object, or null. */
    public static AbstractExtractedCollection<?, ?> extractCollection(IObject object) throws SnapshotException {
        ExtractedMap map = extractMap(object);
        if (map != null) return map;
        return extractList(object);
    }

    /** The elements of a list, set, queue or object array, or null when the object is none of these. */
    public static ExtractedCollection extractList(IObject object) throws SnapshotException {
        if (object == null) return null;
        if (object instanceof IObjectArray) return new ExtractedCollection(object, arrayElements((IObjectArray) object, -1));
        IClass c = object.getClazz();
        Object size = object.resolveValue("size");
        if (c.doesExtend("java.util.LinkedList")) {
            List<IObject> elements = new ArrayList<IObject>();
            IdentityHashMap<IObject, Boolean> seen = new IdentityHashMap<IObject, Boolean>();
            for (IObject node = (IObject) object.resolveValue("first"); node != null && seen.put(node, true) == null;
                 node = (IObject) node.resolveValue("next")) {
                elements.add((IObject) node.resolveValue("item"));
            }
            return new ExtractedCollection(object, elements);
        }
        if (c.doesExtend("java.util.ArrayDeque")) {
            IObjectArray array = (IObjectArray) object.resolveValue("elements");
            return new ExtractedCollection(object, array == null ? new ArrayList<IObject>() : nonNull(arrayElements(array, -1)));
        }
        if (c.doesExtend("java.util.concurrent.ConcurrentLinkedQueue")) {
            List<IObject> elements = new ArrayList<IObject>();
            IdentityHashMap<IObject, Boolean> seen = new IdentityHashMap<IObject, Boolean>();
            for (IObject node = (IObject) object.resolveValue("head"); node != null && seen.put(node, true) == null;
                 node = (IObject) node.resolveValue("next")) {
                Object item = node.resolveValue("item");
                if (item instanceof IObject) elements.add((IObject) item);
            }
            return new ExtractedCollection(object, elements);
        }
        // Any class that holds an object array in one of these fields is read here as a list,
        // capped at its size or elementCount, whereas the MAT class picks how to read an object by
        // its class name; objects outside the collection classes can therefore come back as lists.
        for (String arrayField : new String[] { "elementData", "array", "a", "queue" }) {
            Object array = object.resolveValue(arrayField);
            if (array instanceof IObjectArray) {
                Object count = size != null ? size : object.resolveValue("elementCount");
                List<IObject> elements = arrayElements((IObjectArray) array, count instanceof Integer ? (Integer) count : -1);
                return new ExtractedCollection(object, elements);
            }
        }
        for (String wrapped : new String[] { "c", "list", "m", "map" }) {
            Object inner = object.resolveValue(wrapped);
            if (inner instanceof IObject && inner != object) {
                ExtractedMap map = extractMap((IObject) inner);
                if (map != null) {
                    List<IObject> keys = new ArrayList<IObject>();
                    for (Map.Entry<IObject, IObject> e : map) keys.add(e.getKey());
                    return new ExtractedCollection(object, keys);
                }
                ExtractedCollection list = extractList((IObject) inner);
                if (list != null) return new ExtractedCollection(object, list.elements);
            }
        }
        if (c.getName().equals("java.util.Collections$SingletonList") || c.getName().equals("java.util.Collections$SingletonSet")) {
            List<IObject> elements = new ArrayList<IObject>();
            elements.add((IObject) object.resolveValue("element"));
            return new ExtractedCollection(object, elements);
        }
        if (c.getName().startsWith("java.util.Collections$Empty")) return new ExtractedCollection(object, new ArrayList<IObject>());
        return null;
    }

    /** The entries of a map (hash, linked, identity, weak, concurrent, tree, properties), or null. */
    public static ExtractedMap extractMap(IObject object) throws SnapshotException {
        if (object == null || object instanceof IObjectArray) return null;
        IClass c = object.getClazz();
        List<Map.Entry<IObject, IObject>> entries = new ArrayList<Map.Entry<IObject, IObject>>();
        if (c.doesExtend("java.util.TreeMap")) {
            walkTree((IObject) object.resolveValue("root"), entries, new IdentityHashMap<IObject, Boolean>());
            return new ExtractedMap(object, entries);
        }
        if (c.doesExtend("java.util.IdentityHashMap")) {
            IObjectArray table = (IObjectArray) object.resolveValue("table");
            if (table != null) {
                List<IObject> slots = arrayElements(table, -1);
                for (int i = 0; i + 1 < slots.size(); i += 2) {
                    if (slots.get(i) != null) entries.add(entry(slots.get(i), slots.get(i + 1)));
                }
            }
            return new ExtractedMap(object, entries);
        }
        Object table = object.resolveValue("table");
        if (table instanceof IObjectArray && (c.doesExtend("java.util.HashMap") || c.doesExtend("java.util.Hashtable")
                                              || c.doesExtend("java.util.WeakHashMap")
                                              || c.doesExtend("java.util.concurrent.ConcurrentHashMap"))) {
            IdentityHashMap<IObject, Boolean> seen = new IdentityHashMap<IObject, Boolean>();
            for (IObject bucket : arrayElements((IObjectArray) table, -1)) {
                if (bucket != null && bucket.getClazz().getName().endsWith("$TreeBin")) bucket = (IObject) bucket.resolveValue("first");
                for (IObject node = bucket; node != null && seen.put(node, true) == null; node = (IObject) node.resolveValue("next")) {
                    Object key = node.resolveValue("key");
                    if (key == null) key = node.resolveValue("referent");
                    Object value = node.resolveValue("value");
                    if (value == null) value = node.resolveValue("val");
                    entries.add(entry(key instanceof IObject ? (IObject) key : null, value instanceof IObject ? (IObject) value : null));
                }
            }
            return new ExtractedMap(object, entries);
        }
        if (table == null && object.resolveValue("map") == null && (c.doesExtend("java.util.HashMap") || c.doesExtend("java.util.Hashtable")
                              || c.doesExtend("java.util.concurrent.ConcurrentHashMap"))) {
            return new ExtractedMap(object, entries);
        }
        for (String wrapped : new String[] { "m", "map" }) {
            Object inner = object.resolveValue(wrapped);
            if (inner instanceof IObject && inner != object && !c.doesExtend("java.util.AbstractSet")
                && !c.getName().endsWith("Set") && !c.getName().endsWith("SetFromMap")) {
                ExtractedMap map = extractMap((IObject) inner);
                if (map != null) return new ExtractedMap(object, map.entries);
            }
        }
        return null;
    }

    private static void walkTree(IObject node, List<Map.Entry<IObject, IObject>> entries, IdentityHashMap<IObject, Boolean> seen)
        throws SnapshotException {
        if (node == null || seen.put(node, true) != null) return;
        walkTree((IObject) node.resolveValue("left"), entries, seen);
        Object key = node.resolveValue("key");
        Object value = node.resolveValue("value");
        entries.add(entry(key instanceof IObject ? (IObject) key : null, value instanceof IObject ? (IObject) value : null));
        walkTree((IObject) node.resolveValue("right"), entries, seen);
    }

    private static Map.Entry<IObject, IObject> entry(IObject key, IObject value) {
        return new AbstractMap.SimpleImmutableEntry<IObject, IObject>(key, value);
    }

    /** The first count elements of an array (all when count is negative); null elements stay null. */
    private static List<IObject> arrayElements(IObjectArray array, int count) throws SnapshotException {
        ISnapshot snapshot = array.getSnapshot();
        long[] refs = array.getReferenceArray();
        int n = count < 0 ? refs.length : Math.min(count, refs.length);
        List<IObject> elements = new ArrayList<IObject>(n);
        for (int i = 0; i < n; i++) elements.add(refs[i] == 0 ? null : snapshot.getObject(snapshot.mapAddressToId(refs[i])));
        return elements;
    }

    private static List<IObject> nonNull(List<IObject> elements) {
        List<IObject> result = new ArrayList<IObject>();
        for (IObject o : elements) {
            if (o != null) result.add(o);
        }
        return result;
    }
}
