/*
 * Counts the heap objects that are instances of org/omg/CORBA/portable/ObjectImpl or its
 * subclasses. Counts are tallied per class name in a TreeMap, so they iterate in name order, and
 * numObjectImpls holds the overall total.
 */
package com.ibm.ws.heapdump;

import java.util.Map;
import java.util.TreeMap;

class ORBAnalyzer extends Analyzer {
    int numObjectImpls = 0;
    final Map<String, MutableInteger> objectImplCounts = new TreeMap<String, MutableInteger>();

    ORBAnalyzer(AnalyzerContext context) {
        super(context);
    }

    @Override
    void analyze() throws AnalyzerException {
        // The address stays -1 when no class has this name; if several do, the last one found
        // wins.
        long objectImplBaseClassAddress = -1;
        for (int c = 0; c < heap.classesSize(); c++) {
            if (heap.className(c).equals("org/omg/CORBA/portable/ObjectImpl")) {
                objectImplBaseClassAddress = heap.classAddress(c);
            }
        }

        for (int object = 0; object < heap.size(); object++) {
            // Arrays are never counted.
            if (heap.isArray(object) || !heap.objectInstanceOfAddress(object, objectImplBaseClassAddress)) continue;

            addCount(objectImplCounts, objectClassName(object));
            numObjectImpls++;
        }
    }

}
