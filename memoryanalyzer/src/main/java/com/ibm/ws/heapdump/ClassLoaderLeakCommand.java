/*
 * Reports application class loaders with their state and, for stopped ones, the reference paths
 * that keep them reachable. With no argument, every loader known to ClassLoaderAnalyzer is listed,
 * grouped by state under headings. With one argument, only that loader is shown, and it must be
 * stopped. Path output comes from the inherited showLeaks; format and formatReference add the
 * owning application class loader, and application loaders are given as a truncation reason.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ClassLoaderLeakCommand extends LeakCommand {
    private final ClassLoaderAnalyzer clAnalyzer;
    private final NameAnalyzer nameAnalyzer;

    ClassLoaderLeakCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
        super(context, out, listener);

        clAnalyzer = context.getAnalyzer(ClassLoaderAnalyzer.class);
        nameAnalyzer = context.getAnalyzer(NameAnalyzer.class);
    }

    @Override
    void run(List<String> args) {
        boolean all;
        List<Integer> ccls;
        // Null or empty arguments select every known loader.
        if (args == null || args.isEmpty()) {
            all = true;
            ccls = new ArrayList<Integer>(clAnalyzer.classLoaderData.keySet());
            // Sorting by state keeps equal states adjacent, so each heading below prints once.
            Collections.sort(ccls, new Comparator<Integer>() {
                /**
                 * Order by state.
                 */
                public int compare(Integer cl1, Integer cl2) {
                    return clAnalyzer.classLoaderData.get(cl1).state.compareTo(clAnalyzer.classLoaderData.get(cl2).state);
                }
            });
        }
        else {
            int object;
            // Accepts exactly one argument, and only if it parses to an object; a parse result of
            // -1 is rejected.
            if (   args.size() != 1
                || (object = parseObject(args.get(0))) == -1) {
                error("expected single class loader");
                return;
            }
            ClassLoaderAnalyzer.ClassLoaderData objectData = clAnalyzer.classLoaderData.get(object);
            // Only a loader the analyzer marked STOPPED can be inspected on its own.
            if (objectData == null || objectData.state != ClassLoaderAnalyzer.ClassLoaderState.STOPPED) {
                error(heap.format(object) + ": not a stopped application class loader");
                return;
            }
            all = false;
            ccls = Collections.singletonList(object);
        }

        BitSet visited = new BitSet();
        // The inherited object buffer and indent string are prepared once at maxDepth length and
        // reused for every loader's showLeaks call.
        this.objects = new int[maxDepth];

        this.indent = new StringBuilder(maxDepth);
        for (int i = 0; i < maxDepth; i++) indent.append(' ');

        ClassLoaderAnalyzer.ClassLoaderState lastState = null;
        boolean anyStopped = false;
        for (Integer ccl : ccls) {
            ClassLoaderAnalyzer.ClassLoaderData data = clAnalyzer.classLoaderData.get(ccl);

            ClassLoaderAnalyzer.ClassLoaderState state = data.state;
            // Stopped loaders always show leaks; loaders of unknown state show them only when
            // allParents is set.
            boolean showLeaks = (state == ClassLoaderAnalyzer.ClassLoaderState.STOPPED)
                    || (state == ClassLoaderAnalyzer.ClassLoaderState.UNKNOWN && allParents);
            anyStopped |= (state == ClassLoaderAnalyzer.ClassLoaderState.STOPPED);
            // A state change starts a new group, with a blank line after the previous group and,
            // only when listing all loaders, the state title underlined to its own length. Within
            // a group, a blank line comes before each loader whose leaks are shown.
            if (state != lastState) {
                if (lastState != null) out.println();
                lastState = state;
                if (all) {
                    out.println(state.title);
                    for (int i = 0, end = state.title.length(); i < end; i++) out.print('-');
                    out.println();
                }
            }
            else if (showLeaks) {
                out.println();
            }

            out.append(nameAnalyzer.format(ccl));

            boolean hasClasses = (heap.flags() & Heap.FLAG_CLASS_TO_CLASS_LOADER_REFS) != 0;
            boolean hasCLs = data.numSunReflectDCLs != 0 || data.numJSPExtCLs != 0;
            // For example, 12 classes and 3 delegating loaders print " (12 classes, 3
            // DelegatingClassLoader, 0 JSPExtensionClassLoader)"; classes alone print " (12
            // classes)"; with neither, nothing is added.
            if (hasClasses || hasCLs) {
                out.append(" (");
                if (hasClasses) {
                    out.print(data.numClasses);
                    out.append(" classes").append(hasCLs ? ", " : ")");
                }
                if (hasCLs) {
                    out.print(data.numSunReflectDCLs);
                    out.append(" DelegatingClassLoader, ").print(data.numJSPExtCLs);
                    out.append(" JSPExtensionClassLoader)");
                }
            }
            out.println();
            if (showLeaks) {
                // The listener, when one is given, is told of each loader before its paths are
                // printed.
                if (listener != null) listener.foundLeakedCCL(ccl);

                // visited is reset for each loader and seeded with the loader itself, so one
                // loader's traversal does not suppress paths for the next and does not revisit its
                // start.
                visited.clear();
                visited.set(ccl);
                showLeaks(ccl, visited);
            }
        }
        // The note appears only when listing all loaders; a single loader was already checked to
        // be stopped.
        if (all && !anyStopped) {
            if (lastState != null) out.println();
            out.println("NOTE: No stopped application class loaders found");
        }
    }

    @Override
    protected String getTruncatableReason(int object) {
        return clAnalyzer.isApplicationClassLoader(object) ? "application class loader" : null;
    }

    @Override
    protected String format(int object) {
        // Adds the object's owning application class loader to the inherited text; formatReference
        // does the same using the parent.
        return clAnalyzer.appendOwningApplicationClassLoader(object, super.format(object));
    }

    @Override
    protected String formatReference(int parent, int child) {
        return clAnalyzer.appendOwningApplicationClassLoader(parent, super.formatReference(parent, child));
    }
}
