/*
 * Determines whether the dump lists each object's references in reverse order; ref then maps
 * reference positions to match. When the heap's FLAG_LIBERTY flag is clear, it checks whether the
 * first reference of the first WsServerImpl is a ServerImpl. Otherwise it compares where the first
 * Launcher's BootstrapConfig and PlatformResolver references appear. If no such object is found,
 * backwardsReferences keeps its default of false.
 */
package com.ibm.ws.heapdump;

class ReferenceDirectionAnalyzer extends Analyzer {
    private static final boolean debug = Analyzer.debug || Boolean.getBoolean("com.ibm.ws.heapdump.debugReferenceDirectionAnalyzer");

    boolean backwardsReferences;

    ReferenceDirectionAnalyzer(AnalyzerContext context) {
        super(context);
    }

    @Override
    void analyze() throws AnalyzerException {
        if ((heap.flags() & Heap.FLAG_LIBERTY) == 0) {
            for (int object = 0; object < heap.size(); object++) {
                // Only the first matching object is examined, because the method returns after it.
                if (!objectClassNameEquals(object, false, "com/ibm/ws/runtime/WsServerImpl")) {
                    continue;
                }

                if (debug) {
                    System.err.println("  Found " + heap.format(object));
                    for (int ref = heap.refsBegin(object) + 1, refsEnd = heap.refsEnd(object); ref < refsEnd; ref++) {
                        System.err.println("   " + heap.format(heap.ref(ref)));
                    }
                }

                /* References are backwards if the first one is the ServerImpl. */
                backwardsReferences = objectClassNameEquals(heap.ref(heap.refsBegin(object) + 1), false, "com/ibm/ws/runtime/component/ServerImpl");

                if (debug) System.err.println("   backwardsReferences=" + backwardsReferences);

                return;
            }
        } else {
            /* Note: the references have the Launcher referencing the children. */
            for (int object = 0; object < heap.size(); object++) {
                if (!objectClassNameEquals(object, false, "com/ibm/ws/kernel/boot/Launcher")) {
                    continue;
                }

                if (debug) System.err.println("  Found " + heap.format(object));

                int bootstrapConfigRef = -1;
                int platformResolverRef = -1;
                for (int ref = heap.refsBegin(object) + 1, refsEnd = heap.refsEnd(object); ref < refsEnd; ref++) {
                    int child = heap.ref(ref);
                    if (debug) System.err.println("  Found " + heap.format(child));
                    String childClassName = objectClassName(child);
                    if (childClassName.equals("com/ibm/ws/kernel/boot/BootstrapConfig")) {
                        bootstrapConfigRef = ref;
                    } else if (childClassName.equals("com/ibm/ws/kernel/boot/internal/PlatformResolver")) {
                        platformResolverRef = ref;
                    }
                }

                // A Launcher that lacks either child fails the whole analysis with an
                // AnalyzerException.
                if (bootstrapConfigRef == -1) {
                    throw new AnalyzerException("Dump is missing com/ibm/ws/kernel/boot/BootstrapConfig in com/ibm/ws/kernel/boot/Launcher");
                }

                if (platformResolverRef == -1) {
                    throw new AnalyzerException("Dump is missing com/ibm/ws/kernel/boot/internal/PlatformResolver in com/ibm/ws/kernel/boot/Launcher");
                }

                // For example, PlatformResolver at slot 5 and BootstrapConfig at slot 7 gives 5 <
                // 7, so the references are treated as reversed.
                backwardsReferences = platformResolverRef < bootstrapConfigRef;

                if (debug) System.err.println("   backwardsReferences=" + backwardsReferences);

                return;
            }
        }
    }

    /**
     * Maps a position in [refsBegin, refsEnd) to its mirror when references are reversed. With
     * refsBegin 10 and refsEnd 15, ref 10 reads slot 14 and ref 14 reads slot 10; otherwise the
     * slot is read unchanged.
     */
    int ref(int refsBegin, int refsEnd, int ref) {
        return heap.ref(backwardsReferences ? (refsEnd - (ref - refsBegin) - 1) : ref);
    }
}
