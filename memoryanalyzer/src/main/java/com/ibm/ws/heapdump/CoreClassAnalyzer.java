/*
 * Finds the java/lang/ref reference classes in the dump and classifies objects as weak, soft,
 * phantom or non-reference. analyze scans the non-array classes by name and records the class
 * addresses of Reference and its Weak, Soft and Phantom subclasses, failing if Reference or
 * WeakReference is absent. The query methods compare against those addresses, so they are
 * meaningful only after analyze has run. getReferent reads a slot from the object's reference
 * list, and the slot depends on the direction that ReferenceDirectionAnalyzer reports.
 */
package com.ibm.ws.heapdump;

class CoreClassAnalyzer extends Analyzer {

  /**
   * Debug output is on when the shared Analyzer flag is set or when the named system property is
   * true.
   */
  private static final boolean debug = Analyzer.debug || Boolean.getBoolean("com.ibm.ws.heapdump.debugCoreClassAnalyzer");

  /**
   * These are the values getReferenceType returns.
   */
  static final int NON_REFERENCE = 0;
  static final int WEAK_REFERENCE = 1;
  static final int SOFT_REFERENCE = 2;
  static final int PHANTOM_REFERENCE = 3;
  
  private final ReferenceDirectionAnalyzer refDirAnalyzer;

  long referenceClassAddress;
  long phantomReferenceClassAddress;
  long weakReferenceClassAddress;
  long softReferenceClassAddress;
  
  CoreClassAnalyzer(AnalyzerContext context) {
    super(context);
    refDirAnalyzer = context.getAnalyzer(ReferenceDirectionAnalyzer.class);
  }
  
  boolean isReference(int object) {
    if(!heap.isArray(object)) {
      if(heap.objectInstanceOfAddress(object, referenceClassAddress)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * The Reference base is tested first, then Weak, Soft and Phantom in that order. Any array, any
   * non-reference, and any Reference subclass outside those three returns NON_REFERENCE.
   */
  int getReferenceType(int object) {
    if(!heap.isArray(object)) {
      if(heap.objectInstanceOfAddress(object, referenceClassAddress)) {
        if(heap.objectInstanceOfAddress(object, weakReferenceClassAddress)) {
          return WEAK_REFERENCE;
        }
        else if(heap.objectInstanceOfAddress(object, softReferenceClassAddress)) {
          return SOFT_REFERENCE;
        }
        else if(heap.objectInstanceOfAddress(object, phantomReferenceClassAddress)) {
          return PHANTOM_REFERENCE;
        }
      }
    }
    return NON_REFERENCE;
  }
  
  int getReferent(int object) {
    assert isReference(object);
    // Reads slot refsEnd-1 when refDirAnalyzer reports backwards references, and otherwise slot
    // refsBegin+1. The isReference precondition is checked only when assertions are enabled.
    return heap.ref(refDirAnalyzer.backwardsReferences? heap.refsEnd(object) - 1 : heap.refsBegin(object) + 1);
  }
  
  @Override
  void analyze() throws AnalyzerException {
    for(int j = 0; j < heap.classesSize(); j++) {
      if(!heap.classIsArray(j)) {
        String className = heap.className(j);
        if(className.equals("java/lang/ref/Reference")) {
          if(debug) System.err.println("  Found " + heap.format(heap.classObject(j)));
          referenceClassAddress = heap.classAddress(j);
        }
        else if(className.equals("java/lang/ref/PhantomReference")) {
          if(debug) System.err.println("  Found " + heap.format(heap.classObject(j)));
          phantomReferenceClassAddress = heap.classAddress(j);
        }
        else if(className.equals("java/lang/ref/WeakReference")) {
          if(debug) System.err.println("  Found " + heap.format(heap.classObject(j)));
          weakReferenceClassAddress = heap.classAddress(j);
        }
        else if(className.equals("java/lang/ref/SoftReference")) {
          if(debug) System.err.println("  Found " + heap.format(heap.classObject(j)));
          softReferenceClassAddress = heap.classAddress(j);
        }
      }
    }
    // PhantomReference and SoftReference may be missing; their addresses then stay 0.
    if(referenceClassAddress == 0L) throw new AnalyzerException("Dump is missing class java/lang/ref/Reference");
    if(weakReferenceClassAddress == 0L) throw new AnalyzerException("Dump is missing class java/lang/ref/WeakReference");
  }
}
