/*
 * Holds the configuration, heap and optional name provider shared by analyses, and caches one
 * analyzer per class. getAnalyzer builds an analyzer on first request through its AnalyzerContext
 * constructor, runs analyze at once and then caches it. Later requests reuse those results, and an
 * analyzer can request its dependencies from its own constructor.
 */
package com.ibm.ws.heapdump;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

class AnalyzerContext {
    private static final Class<?>[] constructorParams = { AnalyzerContext.class };

    final ConfigImpl config;
    final Heap heap;
    final HeapAnalyzer.NameProvider nameProvider;

    /**
     * Argument list reused for every reflective construction, passing this context.
     */
    private final Object[] constructorArgs = { this };
    private final Map<Class<?>, Object> analyzers = new HashMap<>();

    AnalyzerContext(ConfigImpl config, Heap heap) {
        // Leaves nameProvider null.
        this(config, heap, null);
    }

    AnalyzerContext(ConfigImpl config, Heap heap, HeapAnalyzer.NameProvider nameProvider) {
        this.config = config;
        this.heap = heap;
        this.nameProvider = nameProvider;
    }

    <T extends Analyzer> T getAnalyzer(Class<T> klass) {
        T analyzer = klass.cast(analyzers.get(klass));
        if (analyzer == null) {
            try {
                Constructor<T> constructor = klass.getDeclaredConstructor(constructorParams);
                analyzer = constructor.newInstance(constructorArgs);
            }
            catch (Exception ex) {
                // Failing to create an analyzer is fatal.
                throw new Error(ex);
            }

            // An AnalyzerException is printed to standard error, and the analyzer is still cached
            // and returned with whatever it gathered.
            try {
                analyzer.analyze();
            }
            catch (AnalyzerException ex) {
                System.err.println("ERROR: " + ex.getMessage());
            }

            analyzers.put(klass, analyzer);
        }
        return analyzer;
    }

    <T extends Analyzer> T getAnalyzerIfAvailable(Class<T> klass) {
        // Returns null for a class not yet requested through getAnalyzer, without creating or
        // running it.
        return klass.cast(analyzers.get(klass));
    }
}
