package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Performs leak analysis on objects given by address or by class name pattern.
 */
class LeakCommand extends Command {
    private final CoreClassAnalyzer coreClassAnalyzer;
    private final RunningThreadAnalyzer runningThreadAnalyzer;
    private final NameAnalyzer nameAnalyzer;
    
    protected StringBuilder indent;
    protected int[] objects;
    private int depth;
    private int numObjects;
    private int numLeaks;
    private boolean anyOutput;
    
    /** Marks entries of objects that printTree has already printed */
    private static final int printedFlag = 0x80000000;
    
    LeakCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
        super(context, out, listener);
        coreClassAnalyzer = context.getAnalyzer(CoreClassAnalyzer.class);
        runningThreadAnalyzer = context.getAnalyzer(RunningThreadAnalyzer.class);
        nameAnalyzer = context.getAnalyzer(NameAnalyzer.class);
    }

    @Override
    void run(List<String> args) {
        if (args.isEmpty())
            error("expected address or pattern");
        
        for (String arg : args) {
            if (arg.startsWith("0x")) {
                // parseObject returns -1 for an address it cannot resolve, which is skipped
                // without output.
                int leakObject = parseObject(arg);
                if (leakObject != -1) {
                    out.println("Leaked object");
                    out.println("-------------");
                    
                    BitSet visited = new BitSet();
                    // objects and indent are sized to maxDepth because depth never reaches
                    // maxDepth.
                    objects = new int[maxDepth];
                    indent = new StringBuilder(maxDepth);
                    for (int i=0; i<maxDepth; i++)
                        indent.append(' ');
                    
                    out.println(nameAnalyzer.format(leakObject));
                    showLeaks(leakObject, visited);
                }
            }
            else {
                Pattern leakPattern = Pattern.compile(arg);
                BitSet leakClasses = new BitSet();
                // Class name matching uses find, so the pattern may match any part of the name.
                for (int classIndex=0; classIndex<heap.classesSize(); classIndex++)
                    if (leakPattern.matcher(heap.className(classIndex)).find())
                        leakClasses.set(classIndex);
                
                out.println("Objects matching pattern");
                out.println("------------------------");
                
                BitSet visited = new BitSet();
                objects = new int[maxDepth];
                indent = new StringBuilder(maxDepth);
                for (int i=0; i<maxDepth; i++)
                    indent.append(' ');
                
                boolean any = false;
                for (int object=0; object < heap.size(); object++) {
                    if (leakClasses.get(heap.objectClassIndex(object))) {
                        if (any)
                            out.println();
                        else
                            any = true;
                        
                        out.println(nameAnalyzer.format(object));
                        
                        // The same visited set is reused for each match, but showLeaks clears it
                        // first.
                        showLeaks(object, visited);
                    }
                }

                if (!any)
                    out.println("NOTE: No objects matching pattern found");
            }
        }
    }

    protected void showLeaks(int object, BitSet visited) {
        // Counters and the visited set are per root object, so limits apply to each object
        // separately; visited is cleared but the root itself is marked so cycles back to it stop.
        anyOutput = false;
        numObjects = 0;
        numLeaks = 0;
        visited.clear();
        visited.set(object);
        objects[0] = object;
        depth = 1;
        // The search stops at the first parent chain that returns false, meaning a max objects,
        // leaks or depth limit ended it.
        for (int parentRef=heap.parentRefsBegin(object), parentRefsEnd=heap.parentRefsEnd(object); parentRef < parentRefsEnd; parentRef++)
            if (!printParents(heap.parentRef(parentRef), object, visited))
                break;
        
        // Nothing was printed for any parent chain
        if (!anyOutput)
            out.println(" [unknown LEAK]");
    }
    
    protected String getTruncatableReason(int object) {
        return null;
    }
    
    protected String format(int object) {
        return nameAnalyzer.format(object);
    }

    protected String formatReference(int object, int child) {
        return nameAnalyzer.formatReference(object, child);
    }
    
    private PrintStream indent(int n) {
        anyOutput = true;
        return out.append(indent, 0, n);
    }
    
    private PrintStream indent() {
        return indent(depth + 1);
    }
    
    /**
     * Prints every not-yet-printed ancestor line from the root down to the current depth.
     */
    private PrintStream printTree() {
        // With -allparents every reference is printed as it is visited, so only the leak line
        // itself is left to indent.
        if (!allParents)
            for (int i=1; i<=depth; i++)
                if (objects[i] >= 0) {
                    // Entries already printed carry printedFlag in the sign bit, so it is masked
                    // off before the child is formatted; objects[0] is never written here and
                    // holds the root object stored by showLeaks.
                    int child = objects[i-1] & ~printedFlag;
                    indent(i).println(formatReference(objects[i], child));
                    // Setting the sign bit makes the entry negative, so later calls to printTree
                    // skip it and each ancestor line is printed once even when several leaks share
                    // a chain.
                    objects[i] |= printedFlag;
                }
        
        return indent();
    }
    
    /** Prints the tree so far and the leak message.  If parent is -1, omits the parent reference lines. */
    private void printLeakTree(String leakName, boolean systemClass, int object, int parent, int gp) {
        // printTree returns the stream already indented one step past the current depth, so the
        // leak lines continue that indentation.
        PrintStream out = printTree();
        
        if (parent != -1) {
            out.println(formatReference(parent, object));
            if (gp != -1) {
                // The grandparent line is indented one space deeper than the parent line, and the
                // leak message two spaces deeper.
                indent().append(' ').println(formatReference(gp, parent));
                indent().append("  ");
            }
            else
                indent().append(" ");
        }
        
        out.append("[truncating at ");
        if (leakName != null)
            out.append(leakName).append(" or similar ");
        else if (systemClass)
            out.append("system class ");
        out.println("LEAK]");
    }
    
    /**
     * Prints leak message and tree if the parent (or the object, when parent
     * is -1) matches a configured leak or is a system class.
     * @param parent may be -1 to check the object itself
     */
    private boolean findAndPrintLeakTree(int object, int parent) {
        // A parent of -1 means the object itself is tested against the configured leaks and the
        // system class check.
        int target = parent == -1 ? object : parent;
        String name = heap.name(target);
        
        int size = config.leaks.size();
        for (int i=0; i<size; i++) {
            ConfigImpl.Leak leak = config.leaks.get(i);
            if (leak.matcher.matches(name, heap.address(target))) {
                printLeakTree(leak.name, false, object, parent, -1);// TODO: gp
                return true;
            }
        }
        
        if (heap.isClass(target) && heap.isSystemClass(target)) {
            // For a system class the class loader is shown as the next link: as the parent when
            // checking the object itself, else as the grandparent.
            int classCL = heap.classLoader(heap.classIndex(heap.address(target)));
            
            int gp;
            if (parent == -1) {
                parent = classCL;// TODO: gp
                gp = -1;
            }
            else
                gp = classCL;
            
            printLeakTree(null, true, object, parent, gp);
            return true;
        }
        
        return false;
    }
    
    private boolean addLeak() {
        numLeaks++;
        // The leak that exceeds maxLeaks is counted and reported, then false ends the search.
        if (numLeaks > maxLeaks) {
            PrintStream out = indent(1);
            out.print("[truncating at max leaks ");
            out.print(maxLeaks);
            out.println(']');
            return false;
        }
        return true;
    }
    
    /** true if object is a non-array and an instance of java/lang/ref/WeakReference and its referent is child */
    boolean isWeakReferenceTo(int object, int child) {
        return !heap.isArray(object) && heap.objectInstanceOfAddress(object, coreClassAnalyzer.weakReferenceClassAddress) && coreClassAnalyzer.getReferent(object) == child;
    }

    private boolean printParents(int object, int child, BitSet visited) {
        // Print tree from given object down to child
        // TODO: note arrays in array
        if (allParents)
            indent(depth).println(formatReference(object, child));
        else
            objects[depth] = object;
        
        // If already visited, display elipses, and return true
        if (visited.get(object)) {
            // If -allparents, print individual elipses
            if (allParents)
                indent().println("...");
            
            return true;
        }

        if (isWeakReferenceTo(object, child)) {
            if (allParents)
                indent().println("[truncating at weak reference]");
            
            return true;
        }

        // Set visited only after the weak reference check above
        visited.set(object);
        
        // If a running thread, check for leak, and return true if found
        if (runningThreadAnalyzer.runningThreads.contains(object)) {
            // A parent that leads to a configured leak or a system class is reported as that leak
            // instead of as a running thread leak.
            for (int parentRef=heap.parentRefsBegin(object), parentRefsEnd=heap.parentRefsEnd(object); parentRef < parentRefsEnd; parentRef++) {
                int parent = heap.parentRef(parentRef);
                if (!visited.get(parent) && !isWeakReferenceTo(parent, object))
                    if (findAndPrintLeakTree(object, parent))
                        return true;
            }
            
            printTree().println("[truncating at running thread LEAK]");
            
            // Parents and children are omitted when reached from a ThreadLocalMap
            if (!objectClassNameEquals(child, false, "java/lang/ThreadLocal$ThreadLocalMap")) {
                // Print parents
                indent().println(" Parents:");
                for (int parentRef=heap.parentRefsBegin(object), parentRefsEnd=heap.parentRefsEnd(object); parentRef < parentRefsEnd; parentRef++)
                    indent().append("  ").println(formatReference(heap.parentRef(parentRef), object));
                // Print children
                indent().println(" Children:");
                // The loop starts at refsBegin+1, skipping the first reference slot of the object.
                for (int ref=heap.refsBegin(object)+1, end=heap.refsEnd(object); ref < end; ref++)
                    indent().append("  ").println(format(heap.ref(ref)));
            }
            
            // Return true if max leak count permits
            return addLeak();
        }
        
        // Check if object can be truncated
        String reason = getTruncatableReason(object);
        if (reason != null) {
            printTree().append("[truncating at ").append(reason).println("]");
            return true;
        }
        
        // If an instance of java/lang/ref/Finalizer, return true
        if (objectClassNameEquals(object, false, "java/lang/ref/Finalizer")) {
            if (allParents)
                indent().println("[truncating at GC finalizer]");
            
            return true;
        }

        // Check if object is a leak, if so print and return true
        if (findAndPrintLeakTree(object, -1))
            return addLeak();
        
        // Increment number of objects, if exceeds maximum, return false
        numObjects++;
        // Exceeding maxObjects returns false, which unwinds every recursive level and ends
        // analysis of this object.
        if (numObjects > maxObjects) {
            PrintStream out = allParents ? printTree() : indent(1);
            out.print("[truncating at max objects ");
            out.print(maxObjects);
            out.println(']');
            
            return false;
        }
        
        // If depth plus one reaches max depth, print stack truncation at maximum depth, return allParents
        // unless -allparents specified, then proceed
        if (depth + 1 >= maxDepth) {
            PrintStream out = printTree().append("[truncating at max depth ");
            out.print(maxDepth);
            out.println(']');
            
            // Without -allparents, returning false stops the whole search for this object; with
            // -allparents the search goes on with the next sibling parent.
            return allParents;
        }
        
        depth++;
        for (int parentRef=heap.parentRefsBegin(object), parentRefsEnd=heap.parentRefsEnd(object); parentRef < parentRefsEnd; parentRef++)
            if (!printParents(heap.parentRef(parentRef), object, visited))
                return false;
        
        // Depth is only restored on the success path; a false return ends the whole search, and
        // showLeaks resets depth on the next call.
        depth--;
        return true;
    }
}
