/*
 * Evaluates an object path expression over the heap and prints the matching paths as an indented
 * tree. Leading options set the depth and object limits, request the full tree, or turn on size
 * sums. The remaining arguments are joined and parsed by ObjectPath. Unless -fulltree is given,
 * printIter remembers the last printed path in last and prints only the part of each new path that
 * differs from it. A new block, preceded by a blank line, starts when two paths share no prefix.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

class ObjectPathCommand extends Command {
    ObjectPathCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
        super(context, out, listener);
    }

    @Override
    void run(List<String> args) {
        int maxObjects = config.maxObjects;
        int maxDepth = config.maxDepth;
        boolean fullTree = false;
        int[] size = null;

        LinkedList<String> linkedArgs = new LinkedList<String>(args);
        // Options are read only from the front: the first argument that does not start with "-",
        // and everything after it, form the path.
        while (!linkedArgs.isEmpty() && linkedArgs.getFirst().startsWith("-")) {
            String option = linkedArgs.removeFirst();
            if (option.startsWith("-maxdepth=")) {
                String arg = option.substring("-maxdepth=".length());
                try {
                    maxDepth = Integer.parseInt(arg);
                } catch (NumberFormatException e) {
                    error(arg + ": expected number");
                    return;
                }
            } else if (option.startsWith("-maxobjects=")) {
                String arg = option.substring("-maxobjects=".length());
                try {
                    maxObjects = Integer.parseInt(arg);
                } catch (NumberFormatException e) {
                    error(arg + ": expected number");
                    return;
                }
            } else if (option.equals("-fulltree")) {
                fullTree = true;
            } else if (option.equals("-size")) {
                // A one-element array acts as a mutable running total shared by printIter and
                // printSize.
                size = new int[1];
            } else {
                error(option + ": unknown option");
                return;
            }
        }

        ObjectPath op;
        try {
            op = ObjectPath.parse(heap, join(linkedArgs));
        } catch (ObjectPath.ParseException ex) {
            error(ex.getMessage());
            return;
        }

        ObjectPath.PathIterator iter = op.iterator(maxObjects, maxDepth);
        int[] last = null;
        int lastDepth = -1;
        if (!fullTree) {
            // last holds the object printed at each depth of the previous path; -1 means nothing
            // has been printed at that depth yet.
            last = new int[maxDepth + 1];
            Arrays.fill(last, -1);
        }

        boolean any = false;
        while (iter.next()) {
            lastDepth = printIter(iter, last, lastDepth, any, size);
            any = true;
        }

        /* If iteration stopped due to an error, explain it. */
        String error = iter.error();
        if (error != null) {
            // When the iterator reports an error, the path it stopped on is printed and the error
            // follows in brackets, indented to that path's depth. No size sum is printed in this
            // case.
            lastDepth = printIter(iter, last, lastDepth, any, size);
            for (int i = 0; i < lastDepth; i++) {
                out.append(' ');
            }
            out.append('[').append(error).println(']');
            return;
        }

        printSize(size);
    }

    private void printSize(int[] size) {
        if (size != null) {
            out.println("Sum of object sizes: " + size[0] + " bytes");
            // The total is reset after printing, so each block gets its own sum.
            size[0] = 0;
        }
    }

    private int printIter(ObjectPath.PathIterator iter, int[] last, int lastDepth, boolean any, int[] size) {
        int depth = iter.depth();
        // The shared prefix is checked only up to the shorter of the two depths. For example, a
        // previous path A/B/C and a current path A/B/D give index 2, so only D is printed,
        // indented two spaces.
        int maxSame = Math.min(lastDepth, depth);
        int index = 0;
        if (last != null) {
            while (index < maxSame) {
                if (last[index] != iter.object(index)) {
                    break;
                }
                index++;
            }
        }

        // index 0 means no shared prefix, so the previous block's sum is printed and a blank line
        // separates the blocks. With -fulltree, last is null, index stays 0, and every path after
        // the first becomes its own block.
        if (any && index == 0) {
            printSize(size);
            out.println();
        }

        while (index < depth) {
            for (int i = 0; i < index; i++) {
                out.append(' ');
            }

            int object = iter.object(index);
            out.println(heap.format(object));
            if (last != null) {
                last[index] = object;
                if (size != null) {
                    // Sizes are summed only for newly printed objects, and only while last is
                    // kept, that is, without -fulltree.
                    size[0] = (int) (size[0] + heap.size(object));
                }
            }
            index++;
        }

        // The returned depth becomes lastDepth for the next call.
        return depth;
    }
}
