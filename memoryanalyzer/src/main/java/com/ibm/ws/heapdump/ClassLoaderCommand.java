/*
 * Prints the class loader summary from ClassLoaderAnalyzer: the total loader count, the class
 * count when the heap records class-to-loader references, then a count per loader class name.
 * DelegatingClassLoader is followed by its own breakdown.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.List;

class ClassLoaderCommand extends Command {
    private final ClassLoaderAnalyzer analyzer;

    ClassLoaderCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
        super(context, out, listener);

        analyzer = context.getAnalyzer(ClassLoaderAnalyzer.class);
    }

    @Override
    void run(List<String> args) {
        out.append("Class loader summary (").print(analyzer.totalLoaders);
        out.append(" loaders");

        if ((heap.flags() & Heap.FLAG_CLASS_TO_CLASS_LOADER_REFS) != 0) {
            out.append(", ").print(analyzer.totalClasses);
            out.append(" classes");
        }

        out.println(")");
        out.println("--------------------");
        List<String> sortedNames = getSortedNames(analyzer.counts);
        for (String name : sortedNames) {
            int count = analyzer.counts.get(name).value;
            out.print(count);
            out.append(' ').println(name);

            // Only DelegatingClassLoader gets a nested breakdown, taken from the analyzer's
            // separate counts.
            if (name.equals("sun/reflect/DelegatingClassLoader")) {
                printCounts(out, analyzer.sunReflectDCLCounts);
            }
        }
    }
}
