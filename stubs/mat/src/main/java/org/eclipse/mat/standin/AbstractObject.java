/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.GCRootInfo;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;

/** What all heap objects of the in-memory snapshot share. */
abstract class AbstractObject implements IObject {
    final HeapSnapshot heap;
    final long address;
    long classAddress;
    int id;
    long usedHeapSize;

    AbstractObject(HeapSnapshot heap, long address, long classAddress) {
        this.heap = heap;
        this.address = address;
        this.classAddress = classAddress;
    }

    public int getObjectId() {
        return id;
    }

    public long getObjectAddress() {
        return address;
    }

    public IClass getClazz() {
        return (IClass) heap.objectAt(classAddress);
    }

    public long getUsedHeapSize() {
        return usedHeapSize;
    }

    public long getRetainedHeapSize() {
        return heap.retainedSize(id);
    }

    public String getTechnicalName() {
        return getClazz().getName() + " @ 0x" + Long.toHexString(address);
    }

    public String getClassSpecificName() {
        return ClassSpecificNameResolverRegistry.resolve(this);
    }

    public String getDisplayName() {
        String name = getClassSpecificName();
        // This stub appends the class-specific name whole, whereas MAT cuts one longer than 256
        // characters and adds an ellipsis.
        return name == null ? getTechnicalName() : getTechnicalName() + "  " + name;
    }

    /** The references of this object; {@code <class>} first. */
    public List<NamedReference> getOutboundReferences() {
        List<NamedReference> refs = new ArrayList<NamedReference>();
        if (classAddress != 0) refs.add(new NamedReference(heap, classAddress, "<class>"));
        addReferences(refs);
        return refs;
    }

    abstract void addReferences(List<NamedReference> refs);

    /** The value of one field of this object, or NO_FIELD. */
    abstract Object fieldValue(String name);

    static final Object NO_FIELD = new Object();

    public Object resolveValue(String path) throws SnapshotException {
        int dot = path.indexOf('.');
        String first = dot < 0 ? path : path.substring(0, dot);
        Object value = fieldValue(first);
        if (value == NO_FIELD) return null;
        if (value instanceof org.eclipse.mat.snapshot.model.ObjectReference) {
            long target = ((org.eclipse.mat.snapshot.model.ObjectReference) value).getObjectAddress();
            value = target == 0 ? null : heap.objectAt(target);
        }
        if (dot < 0 || value == null) return value;
        if (!(value instanceof IObject)) return null;
        return ((IObject) value).resolveValue(path.substring(dot + 1));
    }

    public GCRootInfo[] getGCRootInfo() {
        return heap.getGCRootInfo(id);
    }

    public ISnapshot getSnapshot() {
        return heap;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractObject && ((AbstractObject) o).heap == heap && ((AbstractObject) o).id == id;
    }

    @Override
    public String toString() {
        return getTechnicalName();
    }
}
