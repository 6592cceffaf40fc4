/*
 * Collects the heap indices of running threads. It scans every heap index for objects whose class
 * name is java/lang/ThreadGroup, follows each of their references to an object matched against
 * java/lang/Thread with the flag true, and takes each non-class element of that object. The
 * indices go into a set that callers can read after analyze returns.
 */
package com.ibm.ws.heapdump;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Identifies running threads.
 */
class RunningThreadAnalyzer extends Analyzer
{
    /**
     * Output is enabled either by the base analyzer's flag or by setting this system property to
     * "true".
     */
    private static final boolean debug =
        Analyzer.debug ||
        Boolean.getBoolean("com.ibm.ws.heapdump.debugRunningThreadAnalyzer");

    /**
     * A TreeSet keeps indices ascending and drops duplicates, so a thread reached through several
     * groups is listed once.
     */
    final Collection<Integer> runningThreads = new TreeSet<Integer>();

    RunningThreadAnalyzer(AnalyzerContext context)
    {
        super(context);
    }

    @Override
    void analyze() throws AnalyzerException
    {
        // The list of running threads is held in instances of
        // java/lang/ThreadGroup.
        for (int threadGroup=0 ; threadGroup<heap.size() ; threadGroup++)
        {
            // Indices run from 0 to heap.size() - 1, so every object in the heap is tested.
            if (objectClassNameEquals(threadGroup, false, "java/lang/ThreadGroup"))
            {
                if (debug)
                    System.err.println("  Found " + heap.format(threadGroup));

                // The ThreadGroup object refers to a java/lang/Thread[]
                // instance. Each non-class element is a running thread.
                for (int threadArrRef=heap.refsBegin(threadGroup), threadArrRefsEnd=heap.refsEnd(threadGroup) ;
                     threadArrRef<threadArrRefsEnd ;
                     threadArrRef++)
                {
                    int threadArr = heap.ref(threadArrRef);
                    if (objectClassNameEquals(threadArr, true, "java/lang/Thread"))
                    {
                        if (debug)
                            System.err.println("   " + heap.format(threadArr));

                        for (int threadRef=heap.refsBegin(threadArr),
                             threadRefsEnd=heap.refsEnd(threadArr) ;
                             threadRef<threadRefsEnd ;
                             threadRef++)
                        {
                            int thread = heap.ref(threadRef);
                            // Class entries among the references are skipped, so only instances
                            // are counted.
                            if (!heap.isClass(thread))
                            {
                                if (debug)
                                    System.err.println("    " + heap.format(thread));

                                runningThreads.add(thread);
                            }
                        }
                    }
                }
            }
        }

        // An empty result is treated as an analysis failure rather than as "no threads".
        if (runningThreads.isEmpty())
            throw new AnalyzerException("Failed to find running threads");
    }
}
