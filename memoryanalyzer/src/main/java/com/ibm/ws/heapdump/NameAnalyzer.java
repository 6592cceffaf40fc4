/*
 * Builds display names for heap objects from the dump's own contents where it can. A
 * CompoundClassLoader instance or subclass, a J2EENameImpl, or an object holding a J2EENameImpl is
 * named by decoding the HeapDumpMarker objects it references. A recognized collection is named by
 * its size. Anything else falls back to the context's optional name provider. analyze records the
 * class index and address that getName tests against. format and formatReference append the name
 * in brackets to the heap's own text for the object.
 */
package com.ibm.ws.heapdump;

class NameAnalyzer extends Analyzer {
    /**
     * Debug output is on when the base analyzer's flag is set or the named system property is
     * true.
     */
    private static final boolean debug = Analyzer.debug || Boolean.getBoolean("com.ibm.ws.heapdump.debugNameAnalyzer");

    private static final String COMPOUND_CLASS_LOADER_CLASS_NAME = "com/ibm/ws/classloader/CompoundClassLoader";
    private static final String HEAP_DUMP_MARKER_CLASS_NAME = "com/ibm/ws/util/HeapDumpMarker";
    private static final String J2EE_NAME_IMPL_CLASS_NAME = "com/ibm/ejs/csi/J2EENameImpl";

    private final CoreClassAnalyzer coreClassAnalyzer;
    private final HeapDumpMarkerAnalyzer hdmAnalyzer;
    private final CollectionAnalyzer collectionAnalyzer;

    private final HeapAnalyzer.NameProvider nameProvider;

    /**
     * hdmClassIndex and j2eeNameImplClassIndex stay -1, and cclClassAddress stays 0, until analyze
     * finds the matching class.
     */
    private int hdmClassIndex = -1;
    private long cclClassAddress = 0;
    private int j2eeNameImplClassIndex = -1;

    NameAnalyzer(AnalyzerContext context) {
        super(context);
        coreClassAnalyzer = context.getAnalyzer(CoreClassAnalyzer.class);
        hdmAnalyzer = context.getAnalyzer(HeapDumpMarkerAnalyzer.class);
        collectionAnalyzer = context.getAnalyzer(CollectionAnalyzer.class);
        nameProvider = context.nameProvider;
    }

    @Override
    void analyze() throws AnalyzerException {
        // Only the three class names of interest are recorded. The compound loader is kept by
        // address so getName can do an instanceof test that includes subclasses; the other two are
        // kept by class index for exact matches.
        for (int classIndex = 0; classIndex < heap.classesSize(); classIndex++) {
            String className = heap.className(classIndex);
            if (className.equals(COMPOUND_CLASS_LOADER_CLASS_NAME)) {
                cclClassAddress = heap.classAddress(classIndex);
            } else if (className.equals(J2EE_NAME_IMPL_CLASS_NAME)) {
                j2eeNameImplClassIndex = classIndex;
            } else if (heap.className(classIndex).equals(HEAP_DUMP_MARKER_CLASS_NAME)) {
                hdmClassIndex = classIndex;
            } else {
                continue;
            }

            if (debug) System.err.println("Found " + heap.classObject(classIndex));
        }
    }

    private String getProvidedName(int object) {
        return nameProvider == null ? null : nameProvider.getName(object);
    }

    private String getCompoundClassLoaderName(int object) {
        // The scan starts at refsBegin + 1, skipping the first slot as every reference scan in
        // this class does, and decodes the first non-array HeapDumpMarker it finds.
        for (int hdmRef = heap.refsBegin(object) + 1, hdmRefsEnd = heap.refsEnd(object); hdmRef < hdmRefsEnd; hdmRef++) {
            int hdm = heap.ref(hdmRef);
            if (heap.objectClassIndex(hdm) == hdmClassIndex && !heap.isArray(hdm)) {
                return hdmAnalyzer.decode(hdm);
            }
        }

        return getProvidedName(object);
    }

    private String getJ2EENameImplName(int object) {
        // The scan looks for an array object whose class index is the marker class, then joins the
        // decoded text of its elements with '#'. For example, elements decoding to "a", "b" and
        // "c" give "a#b#c".
        for (int hdmArrayRef = heap.refsBegin(object) + 1, hdmArrayRefsEnd = heap.refsEnd(object); hdmArrayRef < hdmArrayRefsEnd; hdmArrayRef++) {
            int hdmArray = heap.ref(hdmArrayRef);
            if (heap.objectClassIndex(hdmArray) == hdmClassIndex && heap.isArray(hdmArray)) {
                StringBuilder sb = new StringBuilder();
                // i counts element positions from the slot after the first up to refsEnd;
                // getArrayObject maps each position, given those bounds, to the element object.
                for (int i = 0, refsBegin = heap.refsBegin(hdmArray) + 1, refsEnd = heap.refsEnd(hdmArray); i < refsEnd - refsBegin; i++) {
                    if (sb.length() != 0) {
                        sb.append('#');
                    }
                    int hdm = hdmAnalyzer.getArrayObject(refsBegin, refsEnd, i);
                    sb.append(hdmAnalyzer.decode(hdm));
                }
                return sb.toString();
            }
        }

        return getProvidedName(object);
    }

    String getName(int object) {
        int classIndex = heap.objectClassIndex(object);

        // The checks run in a fixed order: class loader instanceof, then an exact J2EENameImpl,
        // then a J2EENameImpl referenced by the object, then collection size, then the provider.
        // The first check that applies decides the name.
        if (!heap.isArray(object) && heap.objectInstanceOfAddress(object, cclClassAddress)) {
            return getCompoundClassLoaderName(object);
        }

        if (classIndex == j2eeNameImplClassIndex) {
            return getJ2EENameImplName(object);
        }

        for (int childRef = heap.refsBegin(object) + 1, childRefsEnd = heap.refsEnd(object); childRef < childRefsEnd; childRef++) {
            int child = heap.ref(childRef);
            if (heap.objectClassIndex(child) == j2eeNameImplClassIndex && !heap.isArray(child)) {
                return getJ2EENameImplName(child);
            }
        }

        RefCollection<?> collection = collectionAnalyzer.get(object);
        if (collection != null) {
            int size = collection.size();
            // A negative size is a status code: -3 is shown as corrupt, -2 as overflow, and any
            // other negative value as unknown.
            if (size < 0) {
                switch (size) {
                case -3:
                    return ".size()=corrupt";
                case -2:
                    return ".size()=overflow";
                case -1:
                    return ".size()=unknown";
                default:
                    return ".size()=unknown";
                }
            }
            return ".size()=" + size;
        }

        return getProvidedName(object);
    }

    /**
     * When no name is found and the object's referent is exactly child, the reference type is used
     * instead: 1, 2 and 3 give weak, soft and phantom. A type of 0 or any other value leaves the
     * result null.
     */
    String getReferenceName(int object, int child) {
        String name = getName(object);
        if (name == null) {
            int refType = coreClassAnalyzer.getReferenceType(object);
            if (refType != 0 && coreClassAnalyzer.getReferent(object) == child) {
                if (refType == 1) {
                    name = "weak";
                } else if (refType == 2) {
                    name = "soft";
                } else if (refType == 3) {
                    name = "phantom";
                }
            }
        }
        return name;
    }

    public String format(int object) {
        String format = heap.format(object);
        String name = getName(object);
        return name == null ? format : format + '[' + name + ']';
    }

    public String formatReference(int object, int child) {
        String format = heap.format(object);
        String name = null;
        // Any Throwable is caught, so a failure on one object prints a stack trace but still
        // yields the plain heap format for it.
        try {
            name = getReferenceName(object, child);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return name == null ? format : format + '[' + name + ']';
    }
}
