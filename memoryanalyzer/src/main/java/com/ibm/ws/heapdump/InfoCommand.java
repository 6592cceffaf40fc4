/*
 * Prints a detailed report for each heap object named on the command line, drawing on several
 * analyzers fetched once from the shared context. For each object, run prints its name, flags,
 * class, loader or superclass details, sizes and heap-dump marker. It then calls printRefs twice,
 * first for parents and then for children. The two calls share one visited set and one Range, and
 * run clears the set between them. printRefs lists each direct reference and, when the range has a
 * depth, follows single-link chains below it. The three small helpers at the end pick either the
 * parent or the child reference arrays, so one walk serves both directions.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.BitSet;
import java.util.List;

class InfoCommand extends Command {

    /**
     * Each analyzer is looked up once in the constructor. runningThreadAnalyzer is the only one
     * checked for null before use; the others are used as if present.
     */
    private final CoreClassAnalyzer coreClassAnalyzer;

    private final RunningThreadAnalyzer runningThreadAnalyzer;

    private final ClassLoaderAnalyzer clAnalyzer;

    private final HeapDumpMarkerAnalyzer hdmAnalyzer;

    private final NameAnalyzer nameAnalyzer;

    InfoCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
        super(context, out, listener);

        this.coreClassAnalyzer = context.getAnalyzer(CoreClassAnalyzer.class);
        this.runningThreadAnalyzer = context.getAnalyzer(RunningThreadAnalyzer.class);
        this.clAnalyzer = context.getAnalyzer(ClassLoaderAnalyzer.class);
        this.hdmAnalyzer = context.getAnalyzer(HeapDumpMarkerAnalyzer.class);
        this.nameAnalyzer = context.getAnalyzer(NameAnalyzer.class);
    }

    @Override
    void run(List<String> args) {
        if (!args.isEmpty()) {
            Range range = new Range();
            BitSet visited = new BitSet();
            StringBuilder indent = new StringBuilder(" ");

            for (String arg : args) {
                int addr;
                // An argument that range.parse accepts is not looked up as an object. addr is
                // assigned only when parse returns false, and the object is reported only when
                // parseObject does not return -1.
                if (!range.parse(arg) && (addr = parseObject(arg)) != -1) {
                    range.reset();
                    out.append("Object:   ").println(nameAnalyzer.format(addr));
                    // Marking the object itself stops the parent walk from following a chain back
                    // into it; such a chain prints "..." instead.
                    visited.set(addr);

                    int objectClass = heap.objectClass(addr);
                    StringBuilder info = new StringBuilder();

                    /*
                     * Get information about this object from the appropriate analysers.
                     */
                    int loader;
                    int cls;
                    // cls and loader stay -1 for arrays. For a class, the class index comes from
                    // the class object's address and loader is its defining loader. For a loader
                    // instance, loader is the object itself; for any other object, it is the
                    // loader of the object's class.
                    if (heap.isArray(addr)) {
                        cls = -1;
                        loader = -1;
                        info.append(" array");
                    } else if (heap.isClass(addr)) {
                        if (heap.isSystemClass(addr)) {
                            info.append(" system");
                        }

                        cls = heap.classIndex(heap.address(addr));
                        loader = heap.classLoader(cls);
                    } else if (heap.isClassLoader(addr)) {
                        if (heap.isClassLoader(addr)) {
                            info.append(" classloader");
                        }

                        cls = -1;
                        loader = addr;
                    } else {
                        cls = -1;
                        loader = heap.classLoader(heap.objectClassIndex(addr));
                    }

                    if (runningThreadAnalyzer != null && runningThreadAnalyzer.runningThreads.contains(addr)) {
                        info.append(" runningthread");
                    }

                    // Loader data is fetched only when loader is not -1, and it is keyed by the
                    // object itself. It is therefore non-null only for an object that clAnalyzer
                    // recorded as a loader.
                    ClassLoaderAnalyzer.ClassLoaderData clData = (loader == -1) ? null : clAnalyzer.classLoaderData.get(addr);
                    if (clData != null) {
                        info.append(' ').append(clData.state.tag);
                    }

                    if (info.length() != 0) {
                        out.append("Flags:   ").println(info);
                    }

                    out.append("Class:    ").println(heap.format(objectClass));
                    if (!heap.isArray(addr)) {
                        if (clData != null) {
                            if (clData.numClasses != 0) {
                                out.append("Classes:  ").println(clData.numClasses);
                            }
                            if (clData.numSunReflectDCLs != 0) {
                                out.append("SRDCL:    ").println(clData.numSunReflectDCLs);
                            }
                            if (clData.numJSPExtCLs != 0) {
                                out.append("JSPExtCL: ").println(clData.numJSPExtCLs);
                            }
                        } else if (heap.isClass(addr)) {
                            int superCls = heap.classSuper(cls);
                            // A class whose super index equals its own index is treated as having
                            // no superclass, and no Super line is printed.
                            if (superCls != cls) {
                                out.append("Super:    ").println(nameAnalyzer.format(heap.classObject(superCls)));
                            }

                            if (loader != -1) {
                                out.append("Loader:   ").println(nameAnalyzer.format(loader));
                            }

                            int instanceSize = heap.classSize(cls);
                            if (instanceSize != 0) {
                                out.printf("SzInst:   %,d", Integer.valueOf(instanceSize)).println();
                            }
                        } else if (coreClassAnalyzer.isReference(addr)) {
                            out.append("Referent: ").println(nameAnalyzer.format(coreClassAnalyzer.getReferent(addr)));
                        }
                    }

                    long size = heap.totalSize(addr);
                    // A total size of zero suppresses both the size line and the largest-parent
                    // line.
                    if (size != 0) {
                        out.printf("Size:     %,d bytes (%,d total bytes)", Long.valueOf(heap.size(addr)), Long.valueOf(size)).println();

                        int maxParent = heap.totalSizeParent(addr);
                        if (maxParent != -1) {
                            out.append("SzParent: ").println(nameAnalyzer.formatReference(maxParent, addr));
                        }
                    }

                    String hdmInfo = hdmAnalyzer.decode(addr);
                    if (hdmInfo != null) {
                        out.append("HDMark:   ").println(hdmInfo);
                    }

                    printRefs(addr, true, visited, range, indent);
                    // Clearing the set between the two walks lets the child walk show objects that
                    // the parent walk already visited, including addr.
                    visited.clear();

                    printRefs(addr, false, visited, range, indent);
                }
            }
        } else {
            error("expected address");
        }
    }

    private void printRefs(int addr, boolean reverse, BitSet visited, Range range, StringBuilder indent) {
        int refsEnd = refsEnd(addr, reverse);
        int j = refsBegin(addr, reverse);
        // In child lists, the first slot of each nested object's list is skipped, as HeapUtil's
        // searches do. The top-level loop still starts at refsBegin, so the printed count includes
        // that slot.
        int skipRefs = reverse ? 0 : 1;

        out.append(reverse ? "Parents (" : "Children (").print(refsEnd - j);
        out.println("):");

        for (; j < refsEnd; j++) {
            int next = ref(j, reverse);
            // addObject returning false ends the whole listing, not just this entry. isPrint
            // decides whether the entry line is printed here.
            if (range.addObject(heap, next, out, " ")) {
                if (range.isPrint()) {
                    if (reverse) {
                        out.println(nameAnalyzer.formatReference(next, addr));
                    } else {
                        out.println(nameAnalyzer.format(next));
                    }

                    /*
                     * With depth, we just walk over the reference path.
                     * Limitation of algorithm: second parents of intermediate nodes are not shown
                     */
                    if (range.depth != 0) {
                        int depth = 0;
                        int current = next;

                        // indent is reset to one space per direct reference and gains one space
                        // per step down the chain.
                        indent.setLength(1);
                        for (;;) {
                            indent.append(' ');
                            // Reaching an object already seen in this walk prints "..." and stops.
                            // This guards against cycles and against repeating chains.
                            if (visited.get(current)) {
                                out.append(indent).println("...");
                                break;
                            } else {
                                visited.set(current);

                                int currentRef = refsBegin(current, reverse) + skipRefs;
                                int currentRefsEnd = refsEnd(current, reverse);

                                // The chain is followed only while the current node has exactly
                                // one parent or child. Example with range.depth 2: from next A
                                // with single ref B, depth becomes 1 and B is printed. If B has
                                // single ref C, depth becomes 2 and "[truncating at max depth 2]"
                                // is printed instead of C.
                                if (currentRef + 1 == currentRefsEnd) {
                                    if (++depth == range.depth) {
                                        out.append(indent).append("[truncating at max depth ").print(depth);
                                        out.println(']');
                                        break;
                                    } else {
                                        int previous = current;
                                        current = ref(currentRef, reverse);

                                        // When addObject rejects a chain node, only this chain
                                        // stops. The outer loop goes on to the next direct
                                        // reference.
                                        if (range.addObject(heap, current, out, indent.toString())) {
                                            if (reverse) {
                                                out.println(nameAnalyzer.formatReference(current, previous));
                                            } else {
                                                out.println(nameAnalyzer.format(current));
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                } else {
                                    // don't follow nodes with multiple parents/children
                                    if (currentRef != currentRefsEnd) {
                                        out.append(indent).append("[truncating at ").print(currentRefsEnd - currentRef);
                                        out.println(reverse ? " parents]" : " children]");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Together with refsEnd and ref, this picks the parent arrays when reverse is true and the
     * child arrays otherwise, so the walk code serves both directions.
     */
    private int refsBegin(int addr, boolean reverse) {
        return reverse ? heap.parentRefsBegin(addr) : heap.refsBegin(addr);
    }

    private int refsEnd(int addr, boolean reverse) {
        return reverse ? heap.parentRefsEnd(addr) : heap.refsEnd(addr);
    }

    private int ref(int index, boolean reverse) {
        return reverse ? heap.parentRef(index) : heap.ref(index);
    }
}
