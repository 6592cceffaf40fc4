package com.ibm.ws.heapdump.mat;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.ws.heapdump.Heap;
import com.ibm.ws.heapdump.HeapReader;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.SnapshotInfo;
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;
import org.eclipse.mat.util.VoidProgressListener;

/**
 * Provides access to a MAT ISnapshot as an IBM heap dump Heap.
 * <p>
 * ISnapshot is already an indexed data structure, so this implementation
 * is lightweight.
 * <p>
 * Class names are stored in JVM internal form ('/' separators), and array class names in
 * signature form (for example "[I" or "[Ljava/lang/String;").
 * <p>
 * System classes are those whose class loader is a system class loader according to the default config.
 */
class SnapshotHeapImpl implements Heap {
    private static final boolean debugRefStats = Boolean.getBoolean("com.ibm.ws.heapdump.mat.debugRefStats");
    private static final Comparator<IClass> CLASS_ADDRESS_COMPARATOR = new Comparator<IClass>() {
        @Override
        public int compare(IClass class1, IClass class2) {
            long address1 = class1.getObjectAddress();
            long address2 = class2.getObjectAddress();
            return address1 < address2 ? -1 : address1 > address2 ? 1 : 0;
        }
    };
    /** Signature characters for primitive array components */
    private static final String HEAP_ARRAY_CLASS_ENCODINGS = "ZCFDBSIJ";

    /** Primitive component names, in the same order as HEAP_ARRAY_CLASS_ENCODINGS */
    private static final String[] PRIMITIVE_ARRAY_COMPONENT_NAMES = {
                                                                      "boolean", "char", "float", "double", "byte", "short", "int", "long"
    };

    /**
     * Determine if a class is a primitive array. If so, return its index in PRIMITIVE_ARRAY_COMPONENT_NAMES
     */
    private static int findPrimitiveArrayComponent(String name, int length) {
        for (int i = 0; i < PRIMITIVE_ARRAY_COMPONENT_NAMES.length; ++i) {
            String componentName = PRIMITIVE_ARRAY_COMPONENT_NAMES[i];

            if (length == componentName.length() && name.regionMatches(/* toffset */0, componentName, /* ooffset */0, componentName.length())) {
                return i;
            }
        }

        return -1;
    }

    private final Heap.Config config;
    private final ISnapshot snapshot;
    private final int size;
    private final long totalSize;

    /**
     * refsBegin[i] is the index of the first reference to an object with index i.
     * refsBegin[refsBegin.length - 1] is the total number of edges.
     */
    private final int[] refsBegin;
    private final RefCache refsCache;
    private final int[] parentRefsBegin;
    private final RefCache parentRefsCache;
    private final int classesSize;
    private final String[] classNames;
    /** Classes in snapshot index order, which is searched as ascending by address */
    private final IClass[] classes;

    private final IClass[] primitiveClasses = new IClass[PRIMITIVE_ARRAY_COMPONENT_NAMES.length];

    SnapshotHeapImpl(ISnapshot snapshot, IProgressListener listener) {
        this.config = HeapReader.getDefaultConfig();
        this.snapshot = snapshot;

        SnapshotInfo info = snapshot.getSnapshotInfo();
        this.totalSize = info.getUsedHeapSize();
        this.size = info.getNumberOfObjects();
        this.refsBegin = new int[size + 1];
        this.refsCache = new RefCache(refsBegin, /* parentRefs */false);
        this.parentRefsBegin = new int[size + 1];
        this.parentRefsCache = new RefCache(parentRefsBegin, /* parentRefs */true);
        this.classesSize = info.getNumberOfClasses();
        this.classNames = new String[classesSize];
        this.classes = new IClass[classesSize];

        try {
            int refsBeginIndex = 0;
            int parentRefsBeginIndex = 0;
            int classIndex = 0;
            StringBuilder sb = new StringBuilder();

            // Progress is checked only once every 65536 objects, when the low 16 bits of the index
            // are zero, so cancellation costs little during the scan; the first check happens at
            // index 0.
            for (int index = 0; index < size(); ++index) {
                if ((index & 0xFFFF) == 0 && listener.isCanceled())
                    throw new IProgressListener.OperationCanceledException();

                // refsBegin is a prefix sum of outbound reference counts: with counts 2, 0, 3 it
                // becomes 0, 2, 2, 5, and object i owns the slots refsBegin[i] up to refsBegin[i +
                // 1].
                refsBegin[index] = refsBeginIndex;
                int[] refs = snapshot.getOutboundReferentIds(index);
                refsBeginIndex += refs.length;

                // Runs only with assertions enabled; the call always returns true, and any failure
                // is reported by throwing.
                assert verifyClassRef(index, refs);

                // Built the same way as refsBegin, but from inbound reference counts.
                parentRefsBegin[index] = parentRefsBeginIndex;
                parentRefsBeginIndex += snapshot.getInboundRefererIds(index).length;

                // Classes are gathered in snapshot index order, and classIndex and
                // objectClassIndex binary-search this array by address, so index order must also
                // be ascending address order.
                if (snapshot.isClass(index)) {
                    IClass klass = (IClass) snapshot.getObject(index);
                    String name = klass.getName();
                    int length = name.length();
                    int array = 0;

                    // Strips each trailing "[]" pair and counts the dimensions; "int[][]" gives
                    // array 2 with length 3. The length > 2 guard keeps a bare "[]" from being
                    // stripped to an empty component.
                    while (length > 2 && name.charAt(length - 1) == ']' && name.charAt(length - 2) == '[') {
                        ++array;
                        length -= 2;
                    }

                    if (array != 0) {
                        /*
                         * Build the signature form of the array class name.
                         */
                        sb.setLength(/* newLength */0);

                        for (int i = 0; i < array; ++i)
                            sb.append('[');

                        // Only the first length characters are the component name, so "int[]"
                        // matches "int" but "integer[]" matches nothing.
                        int primitiveIndex = findPrimitiveArrayComponent(name, length);

                        if (primitiveIndex == -1) {
                            // An object component turns "java.lang.String[]" into
                            // "[Ljava/lang/String;".
                            sb.append('L').append(name, /* start */0, length).append(';');

                            // The loop runs from just after the leading 'L' to just before the
                            // ';', so only the component name is rewritten.
                            int end = sb.length() - 1;

                            // replace . with /
                            for (int i = array + 1; i < end; ++i) {
                                if (sb.charAt(i) == '.')
                                    sb.setCharAt(i, '/');
                            }
                        } else {
                            // A primitive component becomes a single signature character, so
                            // "int[][]" becomes "[[I".
                            sb.append(HEAP_ARRAY_CLASS_ENCODINGS.charAt(primitiveIndex));

                            /*
                             * Remember the primitive array classes for isPrimitiveArray.
                             */
                            primitiveClasses[primitiveIndex] = klass;
                        }

                        name = sb.toString();
                    } else {
                        // A class that is not an array becomes internal form, so
                        // "java.lang.String" becomes "java/lang/String".
                        name = name.replace('.', '/');
                    }

                    classNames[classIndex] = name;
                    classes[classIndex] = klass;
                    ++classIndex;
                }
            }

            // The final entries hold the total counts, so refsEnd and parentRefsEnd still work for
            // the last object.
            refsBegin[size] = refsBeginIndex;
            parentRefsBegin[size] = parentRefsBeginIndex;

            // Every later class lookup depends on classes being filled completely, so a count that
            // differs from SnapshotInfo stops construction.
            if (classIndex != classesSize)
                throw new RuntimeException(new StringBuilder(/* capacity */30).append(classIndex).append(" != ").append(classesSize).toString());
        } catch (SnapshotException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public Config getConfig() {
        return config;
    }

    /**
     * Checks that the first outbound reference of an object is its class.
     */
    private boolean verifyClassRef(int index, int[] refs) throws SnapshotException {
        // Each object must have at least one outbound reference, and its first one must be its own
        // class.
        if (refs.length == 0)
            throw new IllegalStateException(new StringBuilder(/* capacity */30).append(index).append(":").append(snapshot.getObject(index)).toString());

        IClass objectClass = snapshot.getClassOf(index);

        if (refs[0] != objectClass.getObjectId())
            throw new IllegalStateException((snapshot.getObject(refs[0]) + " != " + objectClass));

        return true;
    }

    private IClass getClassOf(int index) {
        try {
            return snapshot.getClassOf(index);
        } catch (SnapshotException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public int flags() {
        return 0;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public int index(long address) {
        try {
            return snapshot.mapAddressToId(address);
        } catch (SnapshotException ex) {
            throw new Error(ex);
        }
    }

    @Override
    public long address(int index) {
        try {
            return snapshot.mapIdToAddress(index);
        } catch (SnapshotException ex) {
            throw new Error(ex);
        }
    }

    @Override
    public int hashCode(int index) {
        try {
            // A failed lookup gives 0, which format treats as having no hash code.
            return (int) MATHelper.getRuntimeHashcode(index, snapshot, new VoidProgressListener());
        } catch (SnapshotException e) {
            return 0;
        }
    }

    @Override
    public boolean isArray(int index) {
        return snapshot.isArray(index);
    }

    @Override
    public boolean isPrimitiveArray(int index) {
        // Primitive array classes are compared by identity against the classes remembered while
        // scanning; a slot for a type that never appeared stays null and never matches a class.
        IClass klass = getClassOf(index);

        for (int i = 0; i < primitiveClasses.length; ++i) {
            if (klass == primitiveClasses[i])
                return true;
        }

        return false;
    }

    @Override
    public boolean isClass(int index) {
        return snapshot.isClass(index);
    }

    @Override
    public boolean isSystemClass(int index) {
        final IClass klass;

        try {
            // The cast assumes index is a class object; any other object raises
            // ClassCastException.
            klass = (IClass) snapshot.getObject(index);
        } catch (SnapshotException ex) {
            throw new RuntimeException(ex);
        }

        return config.isSystemClassLoader(this, klass.getClassLoaderId());
    }

    @Override
    public boolean isClassLoader(int index) {
        return snapshot.isClassLoader(index);
    }

    @Override
    public int objectClass(int index) {
        return getClassOf(index).getObjectId();
    }

    @Override
    public int objectClassIndex(int index) {
        // Relies on classes being in ascending address order; if the class is absent, the result
        // is negative.
        return Arrays.binarySearch(classes, getClassOf(index), CLASS_ADDRESS_COMPARATOR);
    }

    @Override
    public long objectClassAddress(int index) {
        return getClassOf(index).getObjectAddress();
    }

    @Override
    public boolean objectInstanceOfAddress(int index, long targetClassAddress) {
        // Walks up the superclass chain until it reaches null, so the object's own class counts
        // too.
        for (IClass klass = getClassOf(index); klass != null; klass = klass.getSuperClass()) {
            if (klass.getObjectAddress() == targetClassAddress)
                return true;
        }

        return false;
    }

    @Override
    public String name(int index) {
        // For a class object, the name is looked up through its own address instead of its class,
        // which would be the class of classes.
        if (isClass(index))
            return new StringBuilder("class ").append(classNames[classIndex(address(index))]).toString();
        else
            return classNames[objectClassIndex(index)];
    }

    @Override
    public String format(int index) {
        StringBuilder b = new StringBuilder("0x");
        b.append(Long.toHexString(address(index)));

        // Pads the hex digits to at least 8 after "0x"; for example, 0x1a0 becomes 0x000001a0.
        while (b.length() < 10)
            b.insert(/* offset */2, '0');

        int hashCode = hashCode(index);

        if (hashCode != 0)
            b.append('@').append(Integer.toHexString(hashCode));

        try {
            IObject obj = snapshot.getObject(index);
            b.append(" (");
            b.append(obj.getTechnicalName());
            b.append(")");
        } catch (SnapshotException e) {
            // the technical name is optional
        }

        return b.toString();
    }

    @Override
    public int length(int index) {
        try {
            // Only valid for array objects; any other object raises ClassCastException.
            return ((IArray) snapshot.getObject(index)).getLength();
        } catch (SnapshotException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public long size(int index) {
        try {
            return snapshot.getHeapSize(index);
        } catch (SnapshotException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public long totalSize() {
        return totalSize;
    }

    @Override
    public long totalSize(int index) {
        try {
            return snapshot.getRetainedHeapSize(index);
        } catch (SnapshotException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public int totalSizeParent(int index) {
        try {
            // This is the immediate dominator, which is the parent in the retained size tree.
            return snapshot.getImmediateDominatorId(index);
        } catch (SnapshotException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public int refsBegin(int index) {
        // Loads this object's references into the cache before returning, so the ref calls that
        // follow for its range hit the cache.
        refsCache.cache(index);
        return refsBegin[index];
    }

    @Override
    public int refsEnd(int index) {
        // refsEnd reads the array directly without caching; refsBegin is the call that caches.
        return refsBegin[index + 1];
    }

    @Override
    public int ref(int ref) {
        return refsCache.ref(ref);
    }

    @Override
    public int parentRefsBegin(int index) {
        parentRefsCache.cache(index);
        return parentRefsBegin[index];
    }

    @Override
    public int parentRefsEnd(int index) {
        return parentRefsBegin[index + 1];
    }

    @Override
    public int parentRef(int parentRef) {
        return parentRefsCache.ref(parentRef);
    }

    @Override
    public int classesSize() {
        return classesSize;
    }

    @Override
    public int classIndex(long address) {
        int low = 0;
        // A half-open search over [low, high); it returns -1 rather than the insertion point that
        // Arrays.binarySearch would give.
        int high = classes.length;
        while (low < high) {
            int mid = low + ((high - low) >> 1);
            long value = classes[mid].getObjectAddress();

            if (address == value)
                return mid;
            else if (address < value)
                high = mid;
            else
                low = mid + 1;
        }

        return -1; // key not found
    }

    @Override
    public long classAddress(int classIndex) {
        return classes[classIndex].getObjectAddress();
    }

    @Override
    public int classSuper(int classIndex) {
        // getSuperClass returns null for a root class, so a NullPointerException is raised there.
        return classIndex(classes[classIndex].getSuperClass().getObjectAddress());
    }

    @Override
    public boolean classExtendsAddress(int classIndex, long superAddress) {
        for (IClass klass = classes[classIndex]; klass != null; klass = klass.getSuperClass()) {
            if (klass.getObjectAddress() == superAddress)
                return true;
        }

        return false;
    }

    @Override
    public String className(int classIndex) {
        String className = classNames[classIndex];

        // Turns an array of objects back to its component name, so "[[Ljava/lang/String;" gives
        // "java/lang/String"; primitive arrays such as "[I" come back unchanged.
        if (className.charAt(0) == '[') {
            int index = 0;

            while (className.charAt(index) == '[')
                ++index;

            if (className.charAt(index) == 'L' && className.charAt(className.length() - 1) == ';')
                return className.substring(index + 1, className.length() - 1);

            return className;
        }

        return className;
    }

    @Override
    public int classObject(int classIndex) {
        return classes[classIndex].getObjectId();
    }

    @Override
    public boolean classIsArray(int classIndex) {
        if (classNames[classIndex].charAt(0) == '[')
            return true;

        return false;
    }

    @Override
    public int classLoader(int classIndex) {
        return classes[classIndex].getClassLoaderId();
    }

    @Override
    public int classSize(int classIndex) {
        // The long per-instance size is narrowed to int.
        return (int) classes[classIndex].getHeapSizePerInstance();
    }

    /**
     * A FIFO cache of reference arrays. A fixed number of "objects" (anything with references, including
     * classes) is held, each with its array of references as loaded from the snapshot. A reference lookup
     * first searches the cached objects for the range containing it, and otherwise loads the owning object.
     * <p>
     * Separate instances are used for references and parent references.
     * <p>
     * This implementation is not synchronized.
     */
    private class RefCache {
        private final int[] refsBegin;
        private final boolean parentRefs;

        /** We cache the array for this many objects. */
        private final int[] objects = new int[16];

        /** The index of the next spot to flush. */
        private int objectIndex;

        /** The array of refs for the corresponding objects element. */
        private final int[][] refs = new int[objects.length][];

        /** total number of requests */
        private int debugNumRequests = 0;

        /** number of cache requests for an object already cached */
        private int debugNumObjectHits = 0;

        /** number of cache requests for an object not cached */
        private int debugNumObjectMisses = 0;

        /** number of ref lookups found in a cached object */
        private int debugNumRefHits = 0;

        /** number of ref lookups loaded from ISnapshot */
        private int debugNumRefMisses = 0;

        RefCache(int[] refsBegin, boolean parentRefs) {
            this.refsBegin = refsBegin;
            this.parentRefs = parentRefs;

            // -1 marks an empty slot, because no object index is negative.
            Arrays.fill(objects, /* from */0, /* to */objects.length, /* val */-1);
        }

        /** periodic print of cache stats */
        private void debug() {
            if ((++debugNumRequests & 0xFFFF) == 0) {
                System.err.println(this + "[" + parentRefs + "]: nr="
                                   + debugNumRequests
                                   + ", o="
                                   + debugNumObjectHits
                                   + ":"
                                   + debugNumObjectMisses
                                   + ", r="
                                   + debugNumRefHits
                                   + ":"
                                   + debugNumRefMisses);
            }
        }

        /** add to cache */
        private int[] insert(int index) {
            // Slots are overwritten in round-robin order, so the oldest insert is replaced
            // whatever it was used for.
            objects[objectIndex] = index;
            int[] result;

            try {
                result = parentRefs ? snapshot.getInboundRefererIds(index) : snapshot.getOutboundReferentIds(index);
            } catch (SnapshotException ex) {
                throw new RuntimeException(ex);
            }

            refs[objectIndex] = result;

            // Wraps round after the 16th slot.
            if (++objectIndex == objects.length)
                objectIndex = 0;

            return result;
        }

        /** add the refs of the object (loaded from snapshot) to the cache */
        void cache(int index) {
            // A linear scan over 16 slots; a hit leaves the FIFO order unchanged.
            for (int i = 0; i < objects.length; ++i) {
                if (objects[i] == index) {
                    if (debugRefStats) {
                        ++debugNumObjectHits;
                        debug();
                    }

                    return;
                }
            }

            if (debugRefStats) {
                ++debugNumObjectMisses;
                debug();
            }

            insert(index);
        }

        /** return the ref'th element of the refs list */
        int ref(int ref) {
            /*
             * Check every cached object for the range containing ref before falling back to a
             * binary search over refsBegin.
             */
            for (int i = 0; i < objects.length; ++i) {
                int index = objects[i];

                if (index != -1) {
                    // For a cache of parent references, this.refsBegin is the parentRefsBegin
                    // array passed to the constructor.
                    int begin = refsBegin[index];

                    if (ref >= begin && ref < refsBegin[index + 1]) {
                        if (debugRefStats) {
                            ++debugNumRefHits;
                            debug();
                        }

                        return refs[i][ref - begin];
                    }
                }
            }

            // An exact hit is the first slot of some object, but several objects with no
            // references can share that begin value, and binarySearch may pick any of them, so
            // the search moves forward past empty ranges to the object that owns the slot.
            int index = Arrays.binarySearch(refsBegin, ref);

            if (index < 0)
                index = -(index + 1) - 1;

            while (refsBegin[index + 1] <= ref)
                ++index;

            if (debugRefStats) {
                ++debugNumRefMisses;
                debug();
            }

            return insert(index)[ref - refsBegin[index]];
        }
    }
}
