/*
 * Scans every object in a heap dump once and gathers sizing statistics for the EJB container's
 * internal caches and tables. analyze() dispatches each object by its class to one of several
 * counting helpers. Each helper walks a chain of references (hashtable arrays, buckets, linked
 * Element or HashMap$Entry chains) and tallies entries per bean or wrapper class name with
 * addCount. Results go into the fields of this analyzer. A field left at -1 means the matching
 * structure was never found. The EJSWrapperBase class address must be looked up before the object
 * pass, because the wrapper-counting helpers rely on it.
 */
package com.ibm.ws.heapdump;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Analyzer for the EJB container.
 */
class EJBContainerAnalyzer extends Analyzer {
    /**
     * Per-structure result: the heap object it came from, its entry count, its bucket count and
     * per-class-name tallies. compareTo orders by descending size, so sorting puts the largest
     * first: sizes 3 and 7 give 7.compareTo(3) == -1, so 7 comes before 3. Equal sizes compare as
     * 0, so their order is left to the sort.
     */
    static class ObjectCache implements Comparable<ObjectCache> {
        int object;
        int size;
        MutableInteger numBuckets = new MutableInteger();
        Map<String, MutableInteger> counts = new TreeMap<String, MutableInteger>();

        @Override
        public int compareTo(ObjectCache cache) {
            return size == cache.size ? 0
                                      : size > cache.size ? -1 : 1;
        }
    }

    /**
     * Enabled either by the shared Analyzer debug flag or by setting this system property to
     * "true" (Boolean.getBoolean reads a system property).
     */
    private static final boolean debug =
                    Analyzer.debug ||
                    Boolean.getBoolean("com.ibm.ws.heapdump.debugEJBContainerAnalyzer");

    /**
     * Set to true during analyze() when any WASEJBRuntimeImpl instance is present in the heap.
     */
    boolean v8;

    /**
     * Stays -1 unless an EJSRootOAImpl with a FastHashtable is found; otherwise it is the number
     * of Element entries countTies walked.
     */
    int tieCacheSize = -1;
    final MutableInteger numTieBuckets = new MutableInteger();
    final Map<String, MutableInteger> tieCounts = new TreeMap<String, MutableInteger>();

    /**
     * Stays -1 unless a WrapperManager with a Cache is found; if several match, the last one's
     * count is kept.
     */
    int wrapperCacheSize = -1;
    final MutableInteger numWrapperBuckets = new MutableInteger();
    final Map<String, MutableInteger> wrapperCounts = new TreeMap<String, MutableInteger>();

    /**
     * Stays -1 unless a BeanIdCache array is found; holds the number of reference slots after the
     * first in that array.
     */
    int beanIdCacheSize = -1;

    /**
     * Running totals summed over every Activator cache, while ejbCaches keeps each cache's own
     * figures.
     */
    int numEJBCacheEntries = 0;
    int numEJBCacheBuckets = 0;
    final List<ObjectCache> ejbCaches = new ArrayList<ObjectCache>();

    /**
     * Stays -1 unless a StatefulBeanReaper's FastHashtable is found; the last matching hashtable's
     * count is kept.
     */
    int numSFSBReaperEntries = -1;
    final MutableInteger numSFSBReaperBuckets = new MutableInteger();
    final Map<String, MutableInteger> sfsbReaperCounts = new TreeMap<String, MutableInteger>();

    /**
     * containerTxs gets one record per ContainerTx instance in the heap; activeContainerTxs holds
     * the indexes of those reached from the EJSContainer class's hashtable, and the TreeSet drops
     * duplicates.
     */
    final List<ObjectCache> containerTxs = new ArrayList<ObjectCache>();
    final Set<Integer> activeContainerTxs = new TreeSet<Integer>();

    /**
     * Sum of finderResults sizes, that is, the number of non-class references counted across all
     * FinderResultServerImpl vectors.
     */
    int numFinderWrappers = 0;
    final List<ObjectCache> finderResults = new ArrayList<ObjectCache>();

    EJBContainerAnalyzer(AnalyzerContext context) {
        super(context);
    }

    /**
     * Dispatches each heap object through an if/else chain, so an object is handled by at most one
     * branch. Instance checks use objectClassNameEquals, while the EJSContainer branch matches the
     * class object itself. The two sorts at the end rank ContainerTx and finder records by size;
     * ejbCaches keeps heap order.
     */
    @Override
    void analyze() throws AnalyzerException {
        // Find the com/ibm/ejs/container/EJSWrapperBase class for fast wrapper class testing
        long wrapperBaseClassAddress = -1;
        // Linear search over all classes; if the name is absent the address stays -1, which later
        // makes countCacheEntries switch to its BeanO mode for the WrapperManager cache.
        for (int c = 0; c < heap.classesSize(); c++) {
            if (heap.className(c).equals("com/ibm/ejs/container/EJSWrapperBase"))
                wrapperBaseClassAddress = heap.classAddress(c);
        }

        // A single pass in heap order; each branch only adds to its own fields, so the order in
        // which objects are met does not affect the totals.
        for (int object = 0; object < heap.size(); object++) {
            // Check for WASEJBRuntime object
            if (objectClassNameEquals(object, false, "com/ibm/ws/ejbcontainer/runtime/WASEJBRuntimeImpl")) {
                v8 = true;
            }

            // RootOA
            else if (objectClassNameEquals(object, false, "com/ibm/ejs/oa/EJSRootOAImpl")) {
                if (debug)
                    System.err.println("Found " + heap.format(object));
                // Every reference walk in this file starts at refsBegin + 1, skipping the first
                // reference slot of the object.
                for (int htRef = heap.refsBegin(object) + 1, htRefsEnd = heap.refsEnd(object); htRef < htRefsEnd; htRef++) {
                    int ht = heap.ref(htRef);
                    if (objectClassNameEquals(ht, false, "com/ibm/ejs/util/FastHashtable")) {
                        if (debug)
                            System.err.println(" " + heap.format(ht));
                        // Only the first FastHashtable referenced by the root OA is counted; the
                        // break stops any further ones.
                        tieCacheSize = countTies(ht, numTieBuckets, tieCounts);
                        break;
                    }
                }
            }

            // WrapperManager
            else if (objectClassNameEquals(object, false, "com/ibm/ejs/container/WrapperManager")) {
                if (debug)
                    System.err.println("Found " + heap.format(object));
                for (int cacheRef = heap.refsBegin(object) + 1, cacheRefsEnd = heap.refsEnd(object); cacheRef < cacheRefsEnd; cacheRef++) {
                    int cache = heap.ref(cacheRef);
                    if (objectClassNameEquals(cache, false, "com/ibm/ejs/util/cache/Cache")) {
                        if (debug)
                            System.err.println(" " + heap.format(cache));
                        // Passing the wrapper base address selects countCacheEntries' wrapper
                        // mode, where each bucket holds wrapper arrays or HashMaps rather than
                        // cache elements.
                        wrapperCacheSize = countCacheEntries(wrapperBaseClassAddress, cache, numWrapperBuckets, wrapperCounts);
                    } else if (objectClassNameEquals(cache, false, "com/ibm/ejs/container/BeanIdCache")) {
                        if (debug)
                            System.err.println(" " + heap.format(cache));
                        for (int arrayRef = heap.refsBegin(cache) + 1, arrayRefsEnd = heap.refsEnd(cache); arrayRef < arrayRefsEnd; arrayRef++) {
                            int array = heap.ref(arrayRef);
                            if (heap.isArray(array)) {
                                if (debug)
                                    System.err.println("   " + heap.format(array));
                                // Size is taken from the reference range: refsBegin 10 and refsEnd
                                // 26 give 26 - 10 - 1 = 15 slots. With several arrays, the last
                                // one overwrites the earlier value.
                                beanIdCacheSize = heap.refsEnd(array) - heap.refsBegin(array) - 1;
                            }
                        }
                    }
                }
            }

            // Activator
            else if (objectClassNameEquals(object, false, "com/ibm/ejs/container/activator/Activator")) {
                if (debug)
                    System.err.println("Found " + heap.format(object));
                for (int cacheRef = heap.refsBegin(object) + 1, cacheRefsEnd = heap.refsEnd(object); cacheRef < cacheRefsEnd; cacheRef++) {
                    int cache = heap.ref(cacheRef);
                    if (objectClassNameEquals(cache, false, "com/ibm/ejs/util/cache/Cache")) {
                        if (debug)
                            System.err.println(" " + heap.format(cache));
                        // One record per Cache referenced by an Activator. Passing -1 forces
                        // countCacheEntries into BeanO mode. The record's object is the Activator,
                        // not the Cache.
                        ObjectCache ejbCache = new ObjectCache();
                        ejbCache.object = object;
                        ejbCache.size = countCacheEntries(-1, cache, ejbCache.numBuckets, ejbCache.counts);
                        numEJBCacheEntries += ejbCache.size;
                        numEJBCacheBuckets += ejbCache.numBuckets.value;
                        ejbCaches.add(ejbCache);
                    }
                }
            }

            // StatefulBeanReaper
            else if (objectClassNameEquals(object, false, "com/ibm/ejs/container/StatefulBeanReaper")) {
                if (debug)
                    System.err.println("Found " + heap.format(object));
                for (int htRef = heap.refsBegin(object) + 1, htRefsEnd = heap.refsEnd(object); htRef < htRefsEnd; htRef++) {
                    int ht = heap.ref(htRef);
                    if (objectClassNameEquals(ht, false, "com/ibm/ejs/util/FastHashtable")) {
                        if (debug)
                            System.err.println(" " + heap.format(ht));
                        numSFSBReaperEntries = countSFSBReaperEntries(ht, numSFSBReaperBuckets, sfsbReaperCounts);
                    }
                }
            }

            // EJSContainer
            else if (heap.isClass(object) &&
                     heap.className(heap.classIndex(heap.address(object))).equals("com/ibm/ejs/container/EJSContainer")) {
                // Matches the class object of EJSContainer, so the references walked below are
                // those the class object holds, not an instance's.
                if (debug)
                    System.err.println("Found " + heap.format(object));
                for (int htRef = heap.refsBegin(object) + 1, htRefsEnd = heap.refsEnd(object); htRef < htRefsEnd; htRef++) {
                    int ht = heap.ref(htRef);
                    if (objectClassNameEquals(ht, false, "com/ibm/ejs/util/FastHashtable")) {
                        if (debug)
                            System.err.println(" " + heap.format(ht));
                        for (int arrayRef = heap.refsBegin(ht) + 1, arrayRefsEnd = heap.refsEnd(ht); arrayRef < arrayRefsEnd; arrayRef++) {
                            int array = heap.ref(arrayRef);
                            if (heap.isArray(array)) {
                                if (debug)
                                    System.err.println("  " + heap.format(array));
                                for (int bucketRef = heap.refsBegin(array) + 1, bucketRefsEnd = heap.refsEnd(array); bucketRef < bucketRefsEnd; bucketRef++) {
                                    int bucket = heap.ref(bucketRef);
                                    if (debug)
                                        System.err.println("   " + heap.format(bucket));
                                    int nextElement;
                                    // Follows the singly linked Element chain: nextElement is
                                    // reset to -1 each step, and the chain ends when an element
                                    // has no Element child. If an element has several Element
                                    // children, the last one is followed.
                                    for (int element = findRef(bucket, false, "com/ibm/ejs/util/Element");
                                         element != -1;
                                         element = nextElement) {
                                        if (debug)
                                            System.err.println("    " + heap.format(element));
                                        nextElement = -1;
                                        for (int childRef = heap.refsBegin(element) + 1, childRefsEnd = heap.refsEnd(element); childRef < childRefsEnd; childRef++) {
                                            int child = heap.ref(childRef);
                                            if (objectClassNameEquals(child, false, "com/ibm/ejs/util/Element")) {
                                                if (debug)
                                                    System.err.println("     " + heap.format(child));
                                                nextElement = child;
                                            } else if (objectClassNameEquals(child, false, "com/ibm/ejs/container/ContainerTx")) {
                                                if (debug)
                                                    System.err.println("     " + heap.format(child));
                                                // Any ContainerTx hanging off a chain element is
                                                // recorded as active; the same transaction seen from
                                                // more than one element is stored once.
                                                activeContainerTxs.add(child);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // ContainerTx
            else if (objectClassNameEquals(object, false, "com/ibm/ejs/container/ContainerTx")) {
                if (debug)
                    System.err.println("Found " + heap.format(object));
                // Every ContainerTx instance gets a record whether or not it is active; its size
                // is the number of BeanOs found in its HashMaps, not the number of map entries.
                ObjectCache containerTx = new ObjectCache();
                containerTx.object = object;
                containerTx.size = countContainerTxBeanOs(object, containerTx.counts);
                containerTxs.add(containerTx);
            }

            // FinderResultServerImpl
            else if (objectClassNameEquals(object, false, "com/ibm/ejs/container/finder/FinderResultServerImpl")) {
                if (debug)
                    System.err.println("Found " + heap.format(object));
                // Size is the number of non-class references in the finder result's Vector array,
                // each of which also adds one tally to counts.
                ObjectCache finderResult = new ObjectCache();
                finderResult.object = object;
                finderResult.size = countFinderResultWrappers(wrapperBaseClassAddress, object, finderResult.counts);
                numFinderWrappers += finderResult.size;
                finderResults.add(finderResult);
            }
        }

        // Sort largest to smallest
        Collections.sort(containerTxs);
        // Both lists end up largest first, by the descending compareTo of ObjectCache.
        Collections.sort(finderResults);
    }

    /**
     * Walks a FastHashtable: every array it references, every non-class bucket in those arrays
     * (each adds one to numBuckets), and the Element chain of each bucket. Each element adds one
     * to the result and one tally under its tie class name. Buckets with no Element still count as
     * buckets.
     */
    private int countTies(int ht, MutableInteger numBuckets, Map<String, MutableInteger> tieCounts) {
        int result = 0;
        for (int arrayRef = heap.refsBegin(ht) + 1, arrayRefsEnd = heap.refsEnd(ht); arrayRef < arrayRefsEnd; arrayRef++) {
            int array = heap.ref(arrayRef);
            if (heap.isArray(array)) {
                if (debug)
                    System.err.println("  " + heap.format(array));
                for (int bucketRef = heap.refsBegin(array) + 1, bucketRefsEnd = heap.refsEnd(array); bucketRef < bucketRefsEnd; bucketRef++) {
                    int bucket = heap.ref(bucketRef);
                    if (!heap.isClass(bucket)) { // skip class entries in the array
                        if (debug)
                            System.err.println("   " + heap.format(bucket));
                        ++numBuckets.value;
                        int nextElement;
                        for (int element = findRef(bucket, false, "com/ibm/ejs/util/Element");
                             element != -1;
                             element = nextElement) {
                            if (debug)
                                System.err.println("    " + heap.format(element));
                            ++result;
                            nextElement = -1;
                            // The tie class is the class of any child that is neither the next
                            // Element nor a UserKey; with several such children the last wins, and
                            // with none the element is tallied as "(unknown)".
                            String tieClassName = "(unknown)";
                            for (int childRef = heap.refsBegin(element) + 1, childRefsEnd = heap.refsEnd(element); childRef < childRefsEnd; childRef++) {
                                int child = heap.ref(childRef);
                                if (objectClassNameEquals(child, false, "com/ibm/ejs/util/Element")) {
                                    if (debug)
                                        System.err.println("     " + heap.format(child));
                                    nextElement = child;
                                } else if (!objectClassNameEquals(child, false, "com/ibm/ejs/oa/UserKey")) {
                                    if (debug)
                                        System.err.println("     " + heap.format(child));
                                    tieClassName = objectClassName(child);
                                }
                            }
                            addCount(tieCounts, tieClassName);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds exactly one tally for a wrapper-common object. It takes the first reference that is an
     * instance of the wrapper base class. If that reference is an array, the first element's class
     * is used, and an empty array moves the scan to the next reference. If nothing matches, the
     * tally goes under "(unknown)".
     */
    private void countWrapper(long wrapperBaseClassAddress, int wc, Map<String, MutableInteger> counts) {
        for (int wrapperRef = heap.refsBegin(wc) + 1, wrapperRefsEnd = heap.refsEnd(wc); wrapperRef < wrapperRefsEnd; wrapperRef++) {
            int wrapper = heap.ref(wrapperRef);
            if (heap.objectInstanceOfAddress(wrapper, wrapperBaseClassAddress)) {
                if (!heap.isArray(wrapper)) {
                    addCount(counts, objectClassName(wrapper));
                    return;
                } else {
                    // Wrappers held in an array: count the first element
                    int wrapperRef2 = heap.refsBegin(wrapper) + 1;
                    // An array with no reference slots after the first has no element to name, so
                    // the scan goes on with wc's remaining references.
                    if (wrapperRef2 < heap.refsEnd(wrapper)) {
                        int wrapper2 = heap.ref(wrapperRef2);
                        addCount(counts, objectClassName(wrapper2));
                        return;
                    }
                }
            }
        }
        addCount(counts, "(unknown)");
    }

    /**
     * Returns false without counting unless the object is a non-class whose class name ends in
     * "BeanO". Otherwise it adds exactly one tally and returns true.
     */
    private boolean countBeanO(int beano, Map<String, MutableInteger> counts) {
        if (!heap.isClass(beano) && objectClassName(beano).endsWith("BeanO")) {
            // Collect the classes referenced by the objects this BeanO refers to
            Set<Long> classAddresses = new TreeSet<Long>();
            for (int homeRef = heap.refsBegin(beano) + 1, homeRefsEnd = heap.refsEnd(beano); homeRef < homeRefsEnd; homeRef++) {
                int home = heap.ref(homeRef);
                if (!heap.isClass(home))
                    for (int classRef = heap.refsBegin(home) + 1, classRefsEnd = heap.refsEnd(home); classRef < classRefsEnd; classRef++) {
                        int klass = heap.ref(classRef);
                        if (heap.isClass(klass) && heap.address(klass) != heap.objectClassAddress(home))
                            classAddresses.add(heap.address(klass));
                    }
            }

            // Find out which bean this BeanO actually is
            for (int beanRef = heap.refsBegin(beano) + 1, beanRefsEnd = heap.refsEnd(beano); beanRef < beanRefsEnd; ++beanRef) {
                int bean = heap.ref(beanRef);
                for (long classAddress : classAddresses)
                    if (classAddress == heap.objectClassAddress(bean)) {
                        addCount(counts, objectClassName(bean));
                        return true;
                    }
            }
            addCount(counts, "(unknown)");
            return true;
        } else
            return false;
    }

    /**
     * Count the bean class of the first BeanO referred to by an EJB cache element.
     */
    private void countCacheElementBeanO(int element, Map<String, MutableInteger> counts) {
        // countBeanO both tests and counts, so at most one BeanO per element is tallied; an
        // element with none gets "(unknown)", which keeps one tally per element.
        for (int beanoRef = heap.refsBegin(element) + 1, beanoRefsEnd = heap.refsEnd(element); beanoRef < beanoRefsEnd; beanoRef++) {
            int beano = heap.ref(beanoRef);
            if (countBeanO(beano, counts)) // stop after finding and counting the BeanO
                return;
        }
        addCount(counts, "(unknown)");
    }

    /**
     * Matches a class name ending in "/EJS" plus one of CSL, CSF, Stateless, Stateful, BMP or CMP,
     * then any characters without a slash, then "HomeBean_" and one to eight lowercase hex digits.
     * For example "pkg/EJSStatelessOrderHomeBean_1a2b" matches, while an uppercase hex suffix does
     * not.
     */
    private static final Pattern HOME_BEAN_NAME_PATTERN = Pattern.compile("/EJS(C(SL|SF)|Stateless|Stateful|[BC]MP)[^/]*HomeBean_[a-f0-9]{1,8}$");

    /**
     * Only plain instances are tested; class objects and arrays always return false. find() is
     * enough because the pattern's trailing $ anchors the match to the end of the name.
     */
    static boolean isHomeBean(Heap heap, int object) {
        if (!heap.isClass(object) && !heap.isArray(object)) {
            final int cls = heap.objectClassIndex(object);
            final String className = heap.className(cls);
            if (HOME_BEAN_NAME_PATTERN.matcher(className).find())
                return true;
        }
        return false;
    }

    /**
     * Returns the first reference of the BeanId that is a home bean instance, or -1 if there is
     * none.
     */
    static int getBeanIdHomeBean(Heap heap, int beanId) {
        for (int homeBeanRef = heap.refsBegin(beanId) + 1, homeBeanRefsEnd = heap.refsEnd(beanId); homeBeanRef < homeBeanRefsEnd; ++homeBeanRef) {
            int homeBean = heap.ref(homeBeanRef);
            if (isHomeBean(heap, homeBean))
                return homeBean;
        }
        return -1;
    }

    /**
     * Count the class of the home bean referred to by a BeanId.
     */
    public void countBeanId(int beanId, Map<String, MutableInteger> counts) {
        // A BeanId with no home bean reference is tallied as "(unknown)", so each call adds
        // exactly one tally.
        final int homeBean = getBeanIdHomeBean(heap, beanId);
        addCount(counts, homeBean == -1 ? "(unknown)" : objectClassName(homeBean));
    }

    /**
     * Walks a Cache's arrays and buckets; each non-class bucket adds one to numBuckets. Wrapper
     * mode, when the address is not -1, counts each slot of a bucket's arrays and each HashMap
     * entry, and names them with countWrapper. BeanO mode, when the address is -1, counts each
     * non-class element of a bucket's arrays and names it with countCacheElementBeanO. The result
     * is the number of entries counted.
     */
    private int countCacheEntries(long wrapperBaseClassAddress, int cache, MutableInteger numBuckets, Map<String, MutableInteger> counts) {
        int result = 0;
        for (int arrayRef = heap.refsBegin(cache) + 1, arrayRefsEnd = heap.refsEnd(cache); arrayRef < arrayRefsEnd; arrayRef++) {
            int array = heap.ref(arrayRef);
            if (heap.isArray(array)) {
                if (debug)
                    System.err.println("  " + heap.format(array));
                for (int bucketRef = heap.refsBegin(array) + 1, bucketRefsEnd = heap.refsEnd(array); bucketRef < bucketRefsEnd; bucketRef++) {
                    int bucket = heap.ref(bucketRef);
                    if (!heap.isClass(bucket)) { // skip class entries in the array
                        if (debug)
                            System.err.println("   " + heap.format(bucket));
                        ++numBuckets.value;
                        // Without braces, this if/else selects between the two nested loops that
                        // follow: the wrapper walk below and the element walk after else.
                        if (wrapperBaseClassAddress != -1)
                            for (int wcArrayRef = heap.refsBegin(bucket) + 1, wcArrayRefsEnd = heap.refsEnd(bucket); wcArrayRef < wcArrayRefsEnd; wcArrayRef++) {
                                int wcArray = heap.ref(wcArrayRef);
                                if (heap.isArray(wcArray)) {
                                    if (debug)
                                        System.err.println("    " + heap.format(wcArray));
                                    // In wrapper mode every reference slot of the array is
                                    // counted, with no class-entry check as in the other loops.
                                    for (int wcRef = heap.refsBegin(wcArray) + 1, wcRefsEnd = heap.refsEnd(wcArray); wcRef < wcRefsEnd; wcRef++) {
                                        int wc = heap.ref(wcRef);
                                        if (debug)
                                            System.err.println("     " + heap.format(wc));
                                        ++result;
                                        countWrapper(wrapperBaseClassAddress, wc, counts);
                                    }
                                } else if (objectClassNameEquals(wcArray, false, "java/util/HashMap")) {
                                    if (debug)
                                        System.err.println("    " + heap.format(wcArray));
                                    // findRef with its flag set to true is used to reach the table
                                    // whose non-class references start each HashMap$Entry chain.
                                    int mapArray = findRef(wcArray, true, "java/util/HashMap$Entry");
                                    if (mapArray != -1) {
                                        if (debug)
                                            System.err.println("     " + heap.format(mapArray));
                                        for (int entryRef = heap.refsBegin(mapArray) + 1, entryRefsEnd = heap.refsEnd(mapArray); entryRef < entryRefsEnd; ++entryRef) {
                                            int entry = heap.ref(entryRef);
                                            if (!heap.isClass(entry)) { // skip class entries in the array
                                                // Each entry in the chain adds one to the result,
                                                // whether or not an EJSWrapperCommon reference is
                                                // found in it. The chain continues while findRef
                                                // finds another HashMap$Entry reference in the
                                                // current entry.
                                                do {
                                                    int wc = findRef(entry, false, "com/ibm/ejs/container/EJSWrapperCommon");
                                                    if (debug) {
                                                        System.err.println("      " + heap.format(entry));
                                                        System.err.println("       " + heap.format(wc));
                                                    }
                                                    ++result;
                                                    countWrapper(wrapperBaseClassAddress, wc, counts);
                                                } while ((entry = findRef(entry, false, "java/util/HashMap$Entry")) != -1);
                                            }
                                        }
                                    }
                                }
                            }
                        else
                            for (int elementArrayRef = heap.refsBegin(bucket) + 1, elementArrayRefsEnd = heap.refsEnd(bucket); elementArrayRef < elementArrayRefsEnd; elementArrayRef++) {
                                // In BeanO mode, only references of the bucket that are arrays are
                                // walked; other references of the bucket are ignored.
                                int elementArray = heap.ref(elementArrayRef);
                                if (heap.isArray(elementArray))
                                    for (int elementRef = heap.refsBegin(elementArray) + 1, elementRefsEnd = heap.refsEnd(elementArray); elementRef < elementRefsEnd; elementRef++) {
                                        int element = heap.ref(elementRef);
                                        if (!heap.isClass(element)) { // skip class entries in the array
                                            ++result;
                                            countCacheElementBeanO(element, counts);
                                        }
                                    }
                            }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same FastHashtable and Element-chain walk as countTies: the result counts elements and
     * numBuckets counts non-class buckets. The tallies come from BeanId children, so an element
     * with no BeanId adds nothing to counts, and one with several adds one tally each.
     */
    private int countSFSBReaperEntries(int ht, MutableInteger numBuckets, Map<String, MutableInteger> counts) {
        int result = 0;
        for (int arrayRef = heap.refsBegin(ht) + 1, arrayRefsEnd = heap.refsEnd(ht); arrayRef < arrayRefsEnd; arrayRef++) {
            int array = heap.ref(arrayRef);
            if (heap.isArray(array)) {
                if (debug)
                    System.err.println("  " + heap.format(array));
                for (int bucketRef = heap.refsBegin(array) + 1, bucketRefsEnd = heap.refsEnd(array); bucketRef < bucketRefsEnd; bucketRef++) {
                    int bucket = heap.ref(bucketRef);
                    if (!heap.isClass(bucket)) { // skip class entries in the array
                        if (debug)
                            System.err.println("   " + heap.format(bucket));
                        ++numBuckets.value;
                        int nextElement;
                        for (int element = findRef(bucket, false, "com/ibm/ejs/util/Element");
                             element != -1;
                             element = nextElement) {
                            if (debug)
                                System.err.println("    " + heap.format(element));
                            ++result;
                            nextElement = -1;
                            for (int childRef = heap.refsBegin(element) + 1, childRefsEnd = heap.refsEnd(element); childRef < childRefsEnd; childRef++) {
                                int child = heap.ref(childRef);
                                if (objectClassNameEquals(child, false, "com/ibm/ejs/util/Element")) {
                                    if (debug)
                                        System.err.println("     " + heap.format(child));
                                    nextElement = child;
                                } else if (objectClassNameEquals(child, false, "com/ibm/ejs/container/BeanId")) {
                                    if (debug)
                                        System.err.println("     " + heap.format(child));
                                    countBeanId(child, counts);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Walks every HashMap referenced by the ContainerTx and follows each entry's chain through its
     * HashMap$Entry child. Every other child of an entry is offered to countBeanO. The result
     * counts only the children accepted as BeanOs, so entries holding none add nothing.
     */
    private int countContainerTxBeanOs(int containerTx, Map<String, MutableInteger> counts) {
        int result = 0;
        for (int mapRef = heap.refsBegin(containerTx) + 1, mapRefsEnd = heap.refsEnd(containerTx); mapRef < mapRefsEnd; mapRef++) {
            int map = heap.ref(mapRef);
            if (objectClassNameEquals(map, false, "java/util/HashMap")) {
                if (debug)
                    System.err.println("      " + heap.format(map));
                int mapArray = findRef(map, true, "java/util/HashMap$Entry");
                if (mapArray != -1) {
                    if (debug)
                        System.err.println("       " + heap.format(mapArray));
                    for (int entryRef = heap.refsBegin(mapArray) + 1, entryRefsEnd = heap.refsEnd(mapArray); entryRef < entryRefsEnd; ++entryRef) {
                        int entry = heap.ref(entryRef);
                        while (true) {
                            if (debug)
                                System.err.println("        " + heap.format(entry));
                            // Reset for each entry so that a chain ends when an entry has no
                            // HashMap$Entry child; with several such children the last is
                            // followed.
                            int nextEntry = -1;
                            for (int childRef = heap.refsBegin(entry) + 1, childRefsEnd = heap.refsEnd(entry); childRef < childRefsEnd; ++childRef) {
                                int child = heap.ref(childRef);
                                if (debug)
                                    System.err.println("         " + heap.format(child));
                                if (objectClassNameEquals(child, false, "java/util/HashMap$Entry"))
                                    nextEntry = child;
                                else if (countBeanO(child, counts))
                                    ++result;
                            }
                            entry = nextEntry;
                            if (entry == -1)
                                break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts the wrapper references held by the first Vector the finder result refers to. If there
     * is no Vector, or findRef finds no array under it, the result is 0 and no tallies are added.
     */
    private int countFinderResultWrappers(long wrapperBaseClassAddress, int object, Map<String, MutableInteger> counts) {
        int result = 0;
        int vector = findRef(object, false, "java/util/Vector");
        if (vector != -1) {
            if (debug)
                System.err.println(" " + heap.format(vector));
            // findRef with its flag set to true locates the table of the Vector's references to
            // walk; a -1 return skips counting.
            int array = findRef(vector, true, "java/lang/Object");
            if (array != -1) {
                if (debug)
                    System.err.println("  " + heap.format(array));
                for (int wcRef = heap.refsBegin(array) + 1, wcRefsEnd = heap.refsEnd(array); wcRef < wcRefsEnd; wcRef++) {
                    int wc = heap.ref(wcRef);
                    if (!heap.isClass(wc)) { // skip class entries in the array
                        if (debug)
                            System.err.println("   " + heap.format(wc));
                        ++result;
                        countWrapper(wrapperBaseClassAddress, wc, counts);
                    }
                }
            }
        }

        // Equals the number of countWrapper calls made, since each call adds exactly one tally to
        // counts.
        return result;
    }
}
