/*
 * Prints a text summary of EJB container caches that EJBContainerAnalyzer has already gathered
 * from the heap, and ignores its arguments. The sections cover the tie, wrapper, BeanId and EJB
 * caches, the stateful bean reaper, ContainerTx beans and finder result wrappers. Each section
 * gives totals and, where the analyzer keeps them, per-name counts through printCounts. A size of
 * -1 from the analyzer prints "unknown" for that section.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

class EJBContainerCommand extends Command {
  
  private final EJBContainerAnalyzer analyzer;
  
  EJBContainerCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
    super(context, out, listener);
    analyzer = context.getAnalyzer(EJBContainerAnalyzer.class);
  }
  
  @Override
  void run(List<String> args) {
    out.println("EJB Container Summary");
    out.println("---------------------");

    out.print("Tie cache: ");
    if(analyzer.tieCacheSize == -1) {
      out.println("unknown");
    }
    else {
      out.print(analyzer.tieCacheSize);
      out.append(" entries (").print(analyzer.numTieBuckets.value);
      out.println(" buckets)");
      printCounts(out, analyzer.tieCounts);
    }

    out.println();
    out.print("Wrapper cache: ");
    if(analyzer.wrapperCacheSize == -1) {
      out.println("unknown");
    }
    else {
      out.print(analyzer.wrapperCacheSize);
      out.append(" entries (").print(analyzer.numWrapperBuckets.value);
      out.println(" buckets)");
      printCounts(out, analyzer.wrapperCounts);
    }
    
    out.println();
    out.append("BeanId cache: ").print(analyzer.beanIdCacheSize);
    out.println(" entries");
    
    out.println();
    out.append("EJB caches: ").print(analyzer.numEJBCacheEntries);
    out.append(" entries (").print(analyzer.numEJBCacheBuckets);
    out.println(" buckets)");
    
    // This sorts the analyzer's own list in place using ObjectCache's natural order, so the new
    // order persists for later readers.
    Collections.sort(analyzer.ejbCaches);
    for(EJBContainerAnalyzer.ObjectCache ejbCache: analyzer.ejbCaches) {
      out.append(' ').append(heap.format(ejbCache.object)).append(" (").print(ejbCache.size);
      out.append(" entries, ").print(ejbCache.numBuckets.value);
      out.println(" buckets)");
      // Per-cache counts are indented two spaces, under the cache line, which is indented one.
      printCounts(out, ejbCache.counts, "  ");
    }
    
    out.println();
    out.append("StatefulBeanReaper: ");
    if(analyzer.numSFSBReaperEntries == -1) {
      out.println("unknown");
    }
    else {
      out.print(analyzer.numSFSBReaperEntries);
      out.append(" entries (").print(analyzer.numSFSBReaperBuckets.value);
      out.println(" buckets)");
      printCounts(out, analyzer.sfsbReaperCounts);
    }
    
    // In v8 mode there is one pass, which lists only the ContainerTxs found in activeContainerTxs
    // under the plain "ContainerTxs" label. Otherwise pass 0 lists the active ones and pass 1 the
    // inactive ones.
    for(int i = 0, times = analyzer.v8? 1 : 2; i < times; i++) {
      boolean active = i == 0;
      int numBeans = 0;
      for(EJBContainerAnalyzer.ObjectCache containerTx: analyzer.containerTxs) {
        if(analyzer.activeContainerTxs.contains(containerTx.object) == active) {
          // The bean total is summed first so that the heading can show it before the individual
          // entries.
          numBeans += containerTx.size;
        }
      }
      // The active section prints even when it is empty, while the inactive section prints only if
      // it holds beans; with 0 inactive beans it is omitted.
      if(active || numBeans != 0) {
        out.println();
        out.append(analyzer.v8? "ContainerTxs: " : i == 0? "Active ContainerTxs: " : "Inactive ContainerTxs: ").print(numBeans);
        out.println(" beans");
        for(EJBContainerAnalyzer.ObjectCache containerTx: analyzer.containerTxs) {
          if(analyzer.activeContainerTxs.contains(containerTx.object) == active) {
            out.append(' ').append(heap.format(containerTx.object)).append(" (").print(containerTx.size);
            out.println(" beans)");
            printCounts(out, containerTx.counts, "  ");
          }
        }
      }
    }
    
    out.println();
    out.append("Finder results: ").print(analyzer.numFinderWrappers);
    out.println(" wrappers");
    for(EJBContainerAnalyzer.ObjectCache finderResult: analyzer.finderResults) {
      out.append(' ').append(heap.format(finderResult.object)).append(" (").print(finderResult.size);
      out.println(" wrappers)");
      printCounts(out, finderResult.counts, "  ");
    }
    
  }
  
}
