/*
 * Prints the ORB summary from the values ORBAnalyzer's analyze pass filled in: the total
 * ObjectImpl count, then the per-class counts through printCounts.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.List;

class ORBCommand extends Command {
    private final ORBAnalyzer analyzer;

    ORBCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
        super(context, out, listener);
        analyzer = context.getAnalyzer(ORBAnalyzer.class);
    }

    @Override
    void run(List<String> args) {
        out.println("ORB Summary");
        out.println("-----------");
        out.append("All ObjectImpls: ").print(analyzer.numObjectImpls);
        out.println(" objects");
        printCounts(out, analyzer.objectImplCounts);
    }
}
