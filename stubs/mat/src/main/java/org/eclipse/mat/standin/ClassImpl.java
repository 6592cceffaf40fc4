/* Stand-in for the Memory Analyzer host: written from the calls the project makes. */
package org.eclipse.mat.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.snapshot.model.Field;
import org.eclipse.mat.snapshot.model.FieldDescriptor;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.snapshot.model.ObjectReference;
import org.eclipse.mat.util.IProgressListener;

/** A class of the snapshot. Names are Java names: {@code java.lang.String}, {@code int[]}. */
class ClassImpl extends AbstractObject implements IClass {
    final String name;
    final long superAddress;
    final long loaderAddress;
    final List<FieldDescriptor> fieldDescriptors;
    final List<Field> staticFields;
    long instanceSize;
    final ArrayInt instances = new ArrayInt();
    final List<IClass> subclasses = new ArrayList<IClass>();

    ClassImpl(HeapSnapshot heap, long address, String name, long superAddress, long loaderAddress, List<FieldDescriptor> fieldDescriptors,
              List<Field> staticFields, long instanceSize) {
        super(heap, address, 0);
        this.name = name;
        this.superAddress = superAddress;
        this.loaderAddress = loaderAddress;
        this.fieldDescriptors = fieldDescriptors;
        this.staticFields = staticFields;
        this.instanceSize = instanceSize;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfObjects() {
        return instances.size();
    }

    public int[] getObjectIds() {
        return instances.toArray();
    }

    public long getClassLoaderAddress() {
        return loaderAddress;
    }

    public int getClassLoaderId() {
        AbstractObject loader = heap.objectAt(loaderAddress);
        return loader == null ? -1 : loader.id;
    }

    public IClass getSuperClass() {
        return superAddress == 0 ? null : (IClass) heap.objectAt(superAddress);
    }

    public int getSuperClassId() {
        IClass s = getSuperClass();
        return s == null ? -1 : s.getObjectId();
    }

    public List<IClass> getSubclasses() {
        return Collections.unmodifiableList(subclasses);
    }

    public List<IClass> getAllSubclasses() {
        List<IClass> all = new ArrayList<IClass>();
        for (IClass c : subclasses) {
            all.add(c);
            all.addAll(c.getAllSubclasses());
        }
        return all;
    }

    public boolean hasSuperClass() {
        return superAddress != 0;
    }

    public boolean isArrayType() {
        return name.endsWith("[]");
    }

    public boolean doesExtend(String className) {
        for (IClass c = this; c != null; c = c.getSuperClass()) {
            if (c.getName().equals(className)) return true;
        }
        return false;
    }

    public long getHeapSizePerInstance() {
        return instanceSize;
    }

    public List<FieldDescriptor> getFieldDescriptors() {
        return Collections.unmodifiableList(fieldDescriptors);
    }

    public List<Field> getStaticFields() {
        return Collections.unmodifiableList(staticFields);
    }

    /**
     * The three arguments are ignored and each instance's own retained size is added up, whereas
     * Memory Analyzer measures the retained set of all the instances together and computes it only
     * when asked to.
     */
    public long getRetainedHeapSizeOfObjects(boolean calculateIfNotAvailable, boolean calculateMinRetainedSize, IProgressListener listener) {
        long total = 0;
        for (int i = 0; i < instances.size(); i++) total += heap.retainedSize(instances.get(i));
        return total;
    }

    @Override
    public ClassImpl getClazz() {
        return heap.classClass();
    }

    @Override
    public String getTechnicalName() {
        return "class " + name + " @ 0x" + Long.toHexString(address);
    }

    @Override
    public java.util.List<NamedReference> getOutboundReferences() {
        List<NamedReference> refs = new ArrayList<NamedReference>();
        ClassImpl classClass = heap.classClass();
        if (classClass != null) refs.add(new NamedReference(heap, classClass.address, "<class>"));
        addReferences(refs);
        return refs;
    }

    @Override
    void addReferences(List<NamedReference> refs) {
        if (superAddress != 0) refs.add(new NamedReference(heap, superAddress, "<super>"));
        if (heap.objectAt(loaderAddress) != null) refs.add(new NamedReference(heap, loaderAddress, "<classloader>"));
        for (Field f : staticFields) {
            if (f.getValue() instanceof ObjectReference) {
                long target = ((ObjectReference) f.getValue()).getObjectAddress();
                if (target != 0) refs.add(new NamedReference(heap, target, f.getName()));
            }
        }
    }

    @Override
    Object fieldValue(String fieldName) {
        for (Field f : staticFields) {
            if (f.getName().equals(fieldName)) return f.getValue();
        }
        return NO_FIELD;
    }
}
