/*
 * Lists memory leak suspects and prints each one with its chain of total-size parents and its
 * largest referenced objects. With no arguments the whole heap is scanned: an object is a
 * candidate when its total size exceeds 1 MiB and no child it owns holds half of that.
 * addLimitedLeak keeps only the largest candidates in a fixed array, and sortLeaks orders them by
 * descending total size. With arguments, the objects they name are printed instead, in the order
 * given. For each suspect, the objects and comparables scratch arrays are filled first with its
 * parent path and then with its children.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class MemLeakCommand extends Command {
    /**
     * NUM_LEAKS caps the suspects kept by the scan, MAX_DEPTH caps the parents printed above each
     * suspect, and MAX_CHILDREN caps the children printed below it.
     */
    private static final int NUM_LEAKS = 10;
    private static final int MAX_DEPTH = 10;
    private static final int MAX_CHILDREN = 10;

    MemLeakCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
        super(context, out, listener);
    }

    @Override
    void run(List<String> args) {
        out.append("Memory leak suspects (").format("%,d", heap.totalSize()).println(" bytes in heap)");
        out.println("--------------------");

        int numLeaks = 0;
        // The scratch arrays hold both the suspect list and each suspect's child list, so they
        // must fit the larger cap; addLimitedLeak bounds children by objects.length.
        int arraySizes = Math.max(NUM_LEAKS, MAX_CHILDREN);
        int[] objects = new int[arraySizes];
        Integer[] comparables = new Integer[arraySizes];

        final int[] leaks;
        if (args.isEmpty()) {
            leaks = new int[NUM_LEAKS];
            for (int object = 0; object < heap.size(); object++) {
                /* Find the child with maximum size. */
                long biggestChildSize = 0;
                // Only references whose target names this object as its totalSizeParent count
                // here, so the biggest child is measured among the objects whose size is charged
                // to this one.
                for (int childRef = heap.refsBegin(object), childRefsEnd = heap.refsEnd(object); childRef < childRefsEnd; childRef++) {
                    int child = heap.ref(childRef);
                    if (heap.totalSizeParent(child) != object) {
                        continue;
                    }

                    long childSize = heap.totalSize(child);
                    if (childSize > biggestChildSize) {
                        biggestChildSize = childSize;
                    }
                }

                long totalSize = heap.totalSize(object);

                /* If the biggest child is less than 50% of total size, add the object as a possible leak. */
                if (totalSize > 1024 * 1024 && biggestChildSize < totalSize / 2) {
                    // A 4,000,000-byte object whose largest owned child is 1,500,000 bytes
                    // qualifies, because 1,500,000 < 2,000,000. A 2,500,000-byte child excludes
                    // it, and that child is judged in its own turn of the loop.
                    numLeaks = addLimitedLeak(leaks, object, numLeaks);
                }
            }

            if (numLeaks == 0) {
                out.println("NOTE: No memory leak suspects found");
            }

            // Only the first numLeaks slots are sorted; any unused slots are left untouched.
            sortLeaks(leaks, comparables, numLeaks);
        } else {
            leaks = new int[args.size()];
            for (String arg : args) {
                // Arguments are stored in order, and the command returns without printing any
                // suspect at the first one for which parseObject gives -1.
                if ((leaks[numLeaks++] = parseObject(arg)) == -1) {
                    return;
                }
            }
        }

        StringBuilder indent = new StringBuilder();
        // The i --> 0 loop runs MAX_DEPTH + 1 times. Children can be indented by up to MAX_DEPTH +
        // 1 spaces: one for the truncation notice plus one for each printed parent.
        for (int i = MAX_DEPTH + 1; i --> 0;) {
            indent.append(' ');
        }

        boolean any = false;
        for (int i = 0; i < numLeaks; i++) {
            int leak = leaks[i];

            /* Record memory objects from the root to the leak suspect. */
            boolean moreParents = false;
            int numLeakParents = 0;
            // The walk follows totalSizeParent links until -1, storing the suspect first, so
            // objects ends up ordered leaf to root. After MAX_DEPTH entries it stops and flags
            // that higher parents were cut off.
            for (int leakParent = leak; leakParent != -1; leakParent = heap.totalSizeParent(leakParent)) {
                if (numLeakParents >= MAX_DEPTH) {
                    moreParents = true;
                    break;
                }

                objects[numLeakParents++] = leakParent;
            }

            // Every suspect after the first is separated from the previous one by a blank line.
            if (any) {
                out.println();
            }
            any = true;

            /* Print the memory objects from the root to the leak suspect. */
            int numIndent = 0;
            if (moreParents) {
                out.append("[truncating at max parent depth ").print(MAX_DEPTH);
                out.println(']');
                numIndent = 1;
            }

            for (int j = 0; j < numLeakParents; j++) {
                // The path is read backwards so the root prints first and each step down is
                // indented one more space; the suspect itself prints last, at the deepest indent.
                int leakParent = objects[numLeakParents - j - 1];
                long size = heap.totalSize(leakParent);
                // Each line shows the total size, its percentage of the whole heap, the object's
                // own size in brackets, and its description. For example, 2,000,000 bytes of an
                // 8,000,000-byte heap prints as 25%.
                out.append(indent, 0, numIndent++).format("%,d (%d%%) [%d] %s", size, (long)(size * 100.0 / heap.totalSize()), heap.size(leakParent), heap.format(leakParent)).println();
            }

            /* Record memory objects that are the children of the suspect. */
            int numLeakChildren = 0;
            for (int childRef = heap.refsBegin(leak), childRefsEnd = heap.refsEnd(leak); childRef < childRefsEnd; childRef++) {
                // objects is reused here because the parent path has already been printed. Unlike
                // the scan, every reference of the suspect counts, not just the children it owns,
                // and only the largest MAX_CHILDREN are kept.
                numLeakChildren = addLimitedLeak(objects, heap.ref(childRef), numLeakChildren);
            }

            sortLeaks(objects, comparables, numLeakChildren);

            /* Print the children of the suspect memory object. */
            for (int j = 0; j < numLeakChildren; j++) {
                int child = objects[j];
                long size = heap.totalSize(child);
                // Children share the indent one level below the suspect, because numIndent was
                // already advanced past the suspect's line.
                out.append(indent, 0, numIndent).format("%,d (%d%%) [%d] %s", size, (int)(size * 100.0 / heap.totalSize()), heap.size(child), heap.format(child)).println();
            }

            /* Check if there were enough children that some might be missing. */
            int numChildren = heap.refsEnd(leak) - heap.refsBegin(leak);
            if (numChildren > MAX_CHILDREN) {
                out.append(indent, 0, numIndent).append("[truncating at ").print(MAX_CHILDREN);
                out.append(" of ").print(numChildren);
                out.println(" children]");
            }
        }
    }

    /**
     * Appends until the array is full, then overwrites the smallest entry if the newcomer is larger; returns the new count,
     * which never exceeds objects.length.
     */
    private int addLimitedLeak(int[] objects, int object, int numObjects) {
        if (numObjects >= objects.length) {
            // A linear scan for the entry with the smallest total size; on ties the earliest index
            // wins.
            int smallestLeak = 0;
            for (int j = 1; j < objects.length; j++) {
                if (heap.totalSize(objects[j]) < heap.totalSize(objects[smallestLeak])) {
                    smallestLeak = j;
                }
            }
            // The newcomer replaces the smallest entry only when the newcomer is larger.
            if (heap.totalSize(object) > heap.totalSize(objects[smallestLeak])) {
                objects[smallestLeak] = object;
            }
        } else {
            objects[numObjects++] = object;
        }

        return numObjects;
    }

    /**
     * The ints are copied into boxed Integers because Arrays.sort with a Comparator needs objects;
     * the first numObjects entries are sorted and then copied back. comparables must be at least
     * numObjects long.
     */
    private void sortLeaks(int[] objects, Integer[] comparables, int numObjects) {
        for (int i = 0; i < numObjects; i++) {
            comparables[i] = objects[i];
        }

        Arrays.sort(comparables, 0, numObjects, new Comparator<Integer>() {
            @Override
            public int compare(Integer leak1, Integer leak2) {
                long size1 = heap.totalSize(leak1);
                long size2 = heap.totalSize(leak2);
                // Sizes are compared explicitly rather than subtracted, so long values never have
                // to be narrowed to an int. Larger sizes sort first, and because Arrays.sort on
                // objects is stable, equal sizes keep their earlier order.
                return size1 == size2 ? 0 : size1 > size2 ? -1 : 1;
            }
        });

        for (int i = 0; i < numObjects; i++) {
            objects[i] = comparables[i];
        }
    }
}
