/*
 * Wraps a Heap so that long scans over it can be cancelled without asking the progress listener on
 * every call. Each Heap method except getConfig first counts one operation on a shared per-wrapper
 * counter, then forwards unchanged to the wrapped heap. On every 65536th counted call the listener
 * is polled, and OperationCanceledException is thrown before the delegate is reached. When a
 * system property is set, the same checkpoint also prints the count and elapsed time to standard
 * error.
 */
package com.ibm.ws.heapdump.mat;

import com.ibm.ws.heapdump.Heap;

import org.eclipse.mat.util.IProgressListener;

/**
 * Miscellaneous utility methods and data.
 */
class Util {
    /**
     * Read once when the class loads; Boolean.getBoolean is true only if the property's value is
     * "true", ignoring case, so changing the property later has no effect.
     */
    private static final boolean debugProgressStats = Boolean.getBoolean("com.ibm.ws.heapdump.mat.debugProgressStats");

    static final String CATEGORY = "IBM Extensions/WebSphere Application Server";

    /**
     * Wrap a Heap object in a Heap object which calls isCanceled on the progress
     * listener every 65536 operations. This is to avoid the overhead for isCanceled on every heap call.
     * OperationCanceledExceptions should be propagated into Eclipse.
     */
    static Heap createProgressListenerHeap(Heap heap, IProgressListener listener) {
        // No check happens here; the first poll of the listener comes on the 65536th counted call
        // to the returned wrapper.
        return new ProgressListenerHeapImpl(heap, listener);
    }

    private static class ProgressListenerHeapImpl implements Heap {
        private final Heap heap;
        private final IProgressListener listener;
        /**
         * Counted calls made so far; not synchronized, so concurrent use of one wrapper can lose
         * counts and shift when the checkpoints fall.
         */
        private int operations;
        /** For debugging progress */
        private long debugTime;

        ProgressListenerHeapImpl(Heap heap, IProgressListener listener) {
            this.heap = heap;
            this.listener = listener;
        }

        @Override
        public Config getConfig() {
            // Not counted, so calling only getConfig never triggers a cancellation check.
            return heap.getConfig();
        }

        /**
         * Pre-increment then mask: the low 16 bits are zero at counts 65536, 131072, and so on.
         * After the int overflows to a negative value, the low bits keep cycling, so the
         * checkpoint period stays the same.
         */
        private void addOperation() {
            if ((++operations & 0xFFFF) == 0) {
                // Thrown from inside whichever Heap method happened to be the 65536th call, before
                // that method reaches the wrapped heap, so callers see the cancellation
                // mid-operation.
                if (listener.isCanceled())
                    throw new IProgressListener.OperationCanceledException();

                if (debugProgressStats) {
                    long now = System.currentTimeMillis();

                    // this prints the wrapper's default identity string, which tells concurrent
                    // wrappers apart in the output.
                    System.err.println(this + ": " + operations + ", t=" + (now - debugTime));

                    debugTime = now;
                }
            }
        }

        /**
         * Every forwarding method below follows the same order: count first, then delegate. A
         * cancellation therefore leaves the wrapped heap untouched for that call.
         */
        @Override
        public int flags() {
            addOperation();
            return heap.flags();
        }

        @Override
        public int size() {
            addOperation();
            return heap.size();
        }

        @Override
        public int index(long address) {
            addOperation();
            return heap.index(address);
        }

        @Override
        public long address(int index) {
            addOperation();
            return heap.address(index);
        }

        @Override
        public int hashCode(int index) {
            addOperation();
            return heap.hashCode(index);
        }

        @Override
        public boolean isArray(int index) {
            addOperation();
            return heap.isArray(index);
        }

        @Override
        public boolean isPrimitiveArray(int index) {
            addOperation();
            return heap.isPrimitiveArray(index);
        }

        @Override
        public boolean isClass(int index) {
            addOperation();
            return heap.isClass(index);
        }

        @Override
        public boolean isSystemClass(int index) {
            addOperation();
            return heap.isSystemClass(index);
        }

        @Override
        public boolean isClassLoader(int index) {
            addOperation();
            return heap.isClassLoader(index);
        }

        @Override
        public int objectClass(int index) {
            addOperation();
            return heap.objectClass(index);
        }

        @Override
        public int objectClassIndex(int index) {
            addOperation();
            return heap.objectClassIndex(index);
        }

        @Override
        public long objectClassAddress(int index) {
            addOperation();
            return heap.objectClassAddress(index);
        }

        @Override
        public boolean objectInstanceOfAddress(int index, long targetClassAddress) {
            addOperation();
            return heap.objectInstanceOfAddress(index, targetClassAddress);
        }

        @Override
        public String name(int index) {
            addOperation();
            return heap.name(index);
        }

        @Override
        public String format(int index) {
            addOperation();
            return heap.format(index);
        }

        @Override
        public int length(int index) {
            addOperation();
            return heap.length(index);
        }

        @Override
        public long size(int index) {
            addOperation();
            return heap.size(index);
        }

        @Override
        public long totalSize() {
            addOperation();
            return heap.totalSize();
        }

        @Override
        public long totalSize(int index) {
            addOperation();
            return heap.totalSize(index);
        }

        @Override
        public int totalSizeParent(int index) {
            addOperation();
            return heap.totalSizeParent(index);
        }

        @Override
        public int refsBegin(int index) {
            addOperation();
            return heap.refsBegin(index);
        }

        @Override
        public int refsEnd(int index) {
            addOperation();
            return heap.refsEnd(index);
        }

        /**
         * Reference traversal usually runs refsBegin, then ref for each slot, then refsEnd, and
         * each of these counts separately. An object with n references therefore adds about n + 2
         * operations toward the next checkpoint.
         */
        @Override
        public int ref(int ref) {
            addOperation();
            return heap.ref(ref);
        }

        @Override
        public int parentRefsBegin(int index) {
            addOperation();
            return heap.parentRefsBegin(index);
        }

        @Override
        public int parentRefsEnd(int index) {
            addOperation();
            return heap.parentRefsEnd(index);
        }

        /**
         * Counted the same way as ref, so walks over parents and children share one counter and
         * one cancellation cadence.
         */
        @Override
        public int parentRef(int parentRef) {
            addOperation();
            return heap.parentRef(parentRef);
        }

        @Override
        public int classesSize() {
            addOperation();
            return heap.classesSize();
        }

        @Override
        public int classIndex(long address) {
            addOperation();
            return heap.classIndex(address);
        }

        @Override
        public long classAddress(int classIndex) {
            addOperation();
            return heap.classAddress(classIndex);
        }

        @Override
        public int classSuper(int classIndex) {
            addOperation();
            return heap.classSuper(classIndex);
        }

        @Override
        public boolean classExtendsAddress(int classIndex, long superAddress) {
            addOperation();
            return heap.classExtendsAddress(classIndex, superAddress);
        }

        @Override
        public String className(int classIndex) {
            addOperation();
            return heap.className(classIndex);
        }

        @Override
        public int classObject(int classIndex) {
            addOperation();
            return heap.classObject(classIndex);
        }

        @Override
        public boolean classIsArray(int classIndex) {
            addOperation();
            return heap.classIsArray(classIndex);
        }

        @Override
        public int classLoader(int classIndex) {
            addOperation();
            return heap.classLoader(classIndex);
        }

        /**
         * Forwards the delegate's value unchanged; any narrowing of the per-instance size happens
         * in the wrapped heap, not here.
         */
        @Override
        public int classSize(int classIndex) {
            addOperation();
            return heap.classSize(classIndex);
        }
    }

}
