/*
 * Base class for heap analyses. Each subclass is built through a constructor taking
 * AnalyzerContext, keeps the context's heap and fills its own fields when analyze is called. The
 * protected helpers forward to HeapUtil with this heap, and addCount keeps per-key counters.
 */
package com.ibm.ws.heapdump;

import java.util.Map;

abstract class Analyzer {
    /**
     * Read once from a system property; subclasses may combine it with their own flags.
     */
    static final boolean debug = Boolean.getBoolean("com.ibm.ws.heapdump.debugAnalyzers");

    protected final Heap heap;

    Analyzer(AnalyzerContext context) {
        this.heap = context.heap;
    }

    abstract void analyze() throws AnalyzerException;

    /**
     * Resolves an object's class name through its class index.
     */
    protected String objectClassName(int index) {
        return heap.className(heap.objectClassIndex(index));
    }

    protected boolean objectClassNameEquals(int index, boolean isArray, String name) {
        return HeapUtil.objectClassNameEquals(heap, index, isArray, name);
    }

    protected int findRef(int object, boolean isArray, String name) {
        return HeapUtil.findRef(heap, object, isArray, name);
    }

    protected int findRefRef(int object, String name1, boolean isArray, String name2) {
        return HeapUtil.findRefRef(heap, object, name1, isArray, name2);
    }

    protected int findParentRef(int object, boolean isArray, String name) {
        return HeapUtil.findParentRef(heap, object, isArray, name);
    }

    /**
     * Creates the counter on a key's first occurrence, then increments it in place.
     */
    protected void addCount(Map<String, MutableInteger> counts, String key) {
        MutableInteger count = counts.get(key);
        if (count == null) {
            count = new MutableInteger();
            counts.put(key, count);
        }
        count.value++;
    }
}
