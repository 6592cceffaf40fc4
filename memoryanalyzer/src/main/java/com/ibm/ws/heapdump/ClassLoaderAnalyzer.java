/*
 * Sorts the class loaders in a heap dump into started, JPA temporary, library, stopped or
 * unknown-state application loaders, and totals loaders and their classes. analyze() first walks
 * down from the runtime's application manager objects: ApplicationMgrImpl in the WAS branch, or
 * ApplicationConfigurator when the heap has the Liberty flag. It records each application loader
 * reached in classLoaderData. A second pass gives every remaining application loader either
 * LIBRARY or a default state chosen from how well that walk went. A final pass counts all class
 * loaders by class name and counts DelegatingClassLoaders per parent loader class.
 * appendOwningApplicationClassLoader reads classLoaderData, so its state tags only appear after
 * analyze() has run.
 */
package com.ibm.ws.heapdump;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * All results are kept in the package-visible maps and totals below, and analyze() fills them. The
 * helper lookups used here (heap, findRef, findParentRef, objectClassName, objectClassNameEquals,
 * addCount) come from the Analyzer base class.
 */
class ClassLoaderAnalyzer extends Analyzer {
    /**
     * Each state carries a short tag, which appendOwningApplicationClassLoader appends in square
     * brackets, and a readable title describing that group of loaders.
     */
    enum ClassLoaderState {
        UNKNOWN("unknownappcl", "Application class loaders (unknown state)"),
        STARTED("startedappcl", "Started application class loaders"),
        STARTED_JPA("startedjpacl", "Started JPA temporary application class loaders"),
        LIBRARY("librarycl", "Library class loaders"),
        STOPPED("stoppedappcl", "Stopped application class loaders");
        
        String tag;
        String title;
        
        ClassLoaderState(String tag, String title) {
            this.tag = tag;
            this.title = title;
        }
    }
    
    /**
     * Debug tracing to System.err is on when the base analyzer's debug flag is set or when this
     * system property is "true"; Boolean.getBoolean treats any other value, or a missing property,
     * as false.
     */
    private static final boolean debug = Analyzer.debug
                                         || Boolean.getBoolean("com.ibm.ws.heapdump.debugClassLoaderAnalyzer");
    
    /**
     * Class names are in the heap's slash-separated internal form, so they are compared directly
     * against objectClassName results.
     */
    static final String SUN_REFLECT_DCL_CLASS_NAME = "sun/reflect/DelegatingClassLoader";
    static final String WAS_CCL_CLASS_NAME = "com/ibm/ws/classloader/CompoundClassLoader";
    static final String WAS_JSPEXTCL_CLASS_NAME = "com/ibm/ws/jsp/webcontainerext/JSPExtensionClassLoader";
    static final String LIBERTY_APPCL_CLASS_NAME = "com/ibm/ws/classloading/internal/AppClassLoader";
    static final String LIBERTY_PLCL_CLASS_NAME = "com/ibm/ws/classloading/internal/ParentLastClassLoader";
    static final String LIBERTY_SCL_CLASS_NAME = "com/ibm/ws/classloading/internal/ShadowClassLoader";
    
    /**
     * Taken from the shared context at construction; findLibertyCLs uses it to iterate the entries
     * of a ConcurrentHashMap found in the heap.
     */
    private final CollectionAnalyzer collectionAnalyzer;
    
    /**
     * Per-loader record: the state it was given, the number of classes counted for it, and how
     * many DelegatingClassLoader or JSPExtensionClassLoader instances name it as their parent. The
     * two parent counts are only bumped in analyze()'s final pass.
     */
    static class ClassLoaderData {
        ClassLoaderState state;
        int numClasses;
        int numSunReflectDCLs;
        int numJSPExtCLs;
        
        ClassLoaderData(ClassLoaderState state, int numClasses) {
            this.state = state;
            this.numClasses = numClasses;
        }
    }
    
    /**
     * Keyed by heap object index. A key being present means the loader is already classified; the
     * later passes check this, so a loader found through the manager walk keeps its state instead
     * of being reset to the default.
     */
    final Map<Integer,ClassLoaderData> classLoaderData = new TreeMap<Integer,ClassLoaderData>();
    /**
     * Number of class loader objects of each loader class name, filled for every class loader in
     * the heap.
     */
    final Map<String,MutableInteger> counts = new HashMap<String,MutableInteger>();
    /**
     * Parent loader class name mapped to the number of DelegatingClassLoaders whose first
     * referenced loader has that class. The key "(unknown)" is used when no loader reference was
     * found.
     */
    final Map<String,MutableInteger> sunReflectDCLCounts = new HashMap<String,MutableInteger>();
    /**
     * Both totals are only ever added to, so they hold correct values only after a single call to
     * analyze().
     */
    int totalLoaders;
    int totalClasses;
    
    /**
     * The collection analyzer is fetched up front, so it must be obtainable from the same context.
     */
    ClassLoaderAnalyzer(AnalyzerContext context) {
        super(context);
        collectionAnalyzer = context.getAnalyzer(CollectionAnalyzer.class);
    }
    
    @Override
    void analyze() {
        // The heap's Liberty flag picks which runtime's object graph is walked. Both branches
        // leave the same kind of entries in classLoaderData for the shared pass at the end.
        if ((heap.flags() & Heap.FLAG_LIBERTY) == 0) {
            boolean foundAppMgr = false;
            boolean foundAppMgrCLs = false;
            
            // For each ApplicationMgrImpl object, follow the references to the application class loaders.
            for (int object = 0; object < heap.size(); object++) {
                // Every ApplicationMgrImpl instance in the heap is walked, and each one records
                // its started loaders directly in classLoaderData.
                if (objectClassNameEquals(object, false, "com/ibm/ws/runtime/component/ApplicationMgrImpl")) {
                    if (debug)
                        System.err.println("  Found " + heap.format(object));
                    foundAppMgr = true;
                    // This is assigned rather than combined, so with several ApplicationMgrImpl
                    // objects, only the one last in heap order decides whether the default state
                    // becomes STOPPED.
                    foundAppMgrCLs = findAppMgrCLs(object);
                }
            }
            
            // An unreached loader can only be called stopped when the walk is known to have found
            // the running ones. If the walk failed, a loader that was not reached may still be
            // running, so UNKNOWN is used instead.
            ClassLoaderState defaultState;
            if (!foundAppMgr) {
                System.out.println("ERROR: Failed to find ApplicationMgr");
                // Set the default state to UNKNOWN since there were no application class loaders found via
                // ApplicationMgr objects.
                defaultState = ClassLoaderState.UNKNOWN;
            }
            else if (!foundAppMgrCLs) {
                System.out.println("ERROR: Failed to find application class loaders");
                // Set the default state to UNKNOWN since there were no application class loaders found via
                // ApplicationMgr objects.
                defaultState = ClassLoaderState.UNKNOWN;
            }
            else {
                // Default state for application class loaders found in the heap but not reachable from ApplicationMgr
                // is STOPPED.
                defaultState = ClassLoaderState.STOPPED;
            }
            
            // For each remaining compound class loader, determine whether it's a library class loader or
            // leave it in the default state.
            for (int ccl = 0; ccl < heap.size(); ccl++) {
                // Only CompoundClassLoaders that findAppMgrCLs did not mark as STARTED or
                // STARTED_JPA get classified here.
                if (objectClassNameEquals(ccl, false, WAS_CCL_CLASS_NAME) &&
                        !classLoaderData.containsKey(ccl)) {
                    // If it has a parent of class com/ibm/ws/runtime/component/LibraryMgrImpl$Library, then
                    // make it LIBRARY.  Otherwise, leave it in the default state.
                    ClassLoaderState state = defaultState;
                    // TODO: Consider rewriting the following using the ReferrersMapper or RefCollection.
                    for (int parentRef = heap.parentRefsBegin(ccl), parentRefsEnd = heap.parentRefsEnd(ccl); parentRef < parentRefsEnd; parentRef++) {
                        // The referrers are scanned in order, and the first LibraryMgrImpl$Library
                        // among them ends the search.
                        int parent = heap.parentRef(parentRef);
                        // Class and array referrers are skipped because objectClassName is only
                        // used here on ordinary instances.
                        if (!heap.isClass(parent) && !heap.isArray(parent)) {
                            String className = objectClassName(parent);
                            if (className.equals("com/ibm/ws/runtime/component/LibraryMgrImpl$Library")) {
                                state = ClassLoaderState.LIBRARY;
                                break;
                            }
                        }
                    }
                    
                    // The class count is cached now so that the final pass can add it to
                    // totalClasses without recounting.
                    classLoaderData.put(ccl, new ClassLoaderData(state, countClasses(ccl)));
                }
            }
        }
        else {
            boolean foundAppCfgr = false;
            // This starts true and is ANDed with each configurator's result, so one failing
            // configurator makes the default UNKNOWN. If no configurator exists it stays true, but
            // then foundAppCfgr selects UNKNOWN anyway.
            boolean foundAppCfgrCLs = true;
            
            // For each ApplicationConfigurator object, follow the references to the application class loaders.
            for (int object = 0; object < heap.size(); object++) {
                if (objectClassNameEquals(object, false, "com/ibm/ws/app/manager/internal/ApplicationConfigurator")) {
                    if (debug)
                        System.err.println("  Found " + heap.format(object));
                    foundAppCfgr = true;
                    foundAppCfgrCLs &= findLibertyCLs(object);
                }
            }
            
            ClassLoaderState defaultState;
            if (!foundAppCfgr) {
                System.out.println("ERROR: Failed to find ApplicationConfigurator");
                // Set the default state to UNKNOWN since there were no application class loaders found via
                // ApplicationConfigurator objects.
                defaultState = ClassLoaderState.UNKNOWN;
            }
            else if (!foundAppCfgrCLs) {
                System.out.println("ERROR: Failed to find application class loaders");
                // Set the default state to UNKNOWN since there were no application class loaders found via
                // ApplicationConfigurator objects.
                defaultState = ClassLoaderState.UNKNOWN;
            }
            else {
                // Default state for application class loaders found in the heap but not reachable from ApplicationConfigurator
                // is STOPPED.
                defaultState = ClassLoaderState.STOPPED;
            }
            
            // For each remaining application class loader, determine whether it's a library class loader or
            // leave it in the default state.
            for (int cl = 0; cl < heap.size(); cl++) {
                // In the Liberty branch this matches any of the three Liberty loader classes, not
                // only CompoundClassLoader.
                if (isApplicationClassLoader(cl) &&
                        !classLoaderData.containsKey(cl)) {
                    // A referrer of class JDBCDriverService marks the loader as LIBRARY;
                    // findParentRef returns -1 when there is no such referrer.
                    ClassLoaderState state = defaultState;
                    // If it has a JDBC driver reference, then make it LIBRARY.  Otherwise, leave it in the default state.
                    if (findParentRef(cl, false, "com/ibm/ws/jdbc/internal/JDBCDriverService") != -1)
                        state = ClassLoaderState.LIBRARY;
                    
                    // The count is cached here just as in the WAS branch.
                    classLoaderData.put(cl, new ClassLoaderData(state, countClasses(cl)));
                }
            }
        }
        
        // Examine each class loader to determine of what type it is (except for compound class loaders that
        // have already been processed above).  Also, build
        // count maps of the classes of the class loaders.  Assumes that the class loaders are all from
        // either WAS or Liberty (not a combination).
        //
        for (int object = 0; object < heap.size(); object++) {
            // Every class loader object is counted, whether or not it is an application loader.
            // Loaders without a classLoaderData entry have their classes counted here instead of
            // from the cache.
            if (heap.isClassLoader(object)) {
                String className = objectClassName(object);
                addCount(counts, className);
                
                totalLoaders++;
                
                ClassLoaderData data = classLoaderData.get(object);
                if (data != null) {
                    totalClasses += data.numClasses;
                }
                else {
                    totalClasses += countClasses(object);
                }
                
                // If it's a sun.reflect.DelegatingClassLoader or com.ibm.ws.jsp.webcontainerext.JSPExtensionClassLoader,
                // then get a count of the parent classloader.
                boolean sunReflectDCL;
                // Only these two loader classes go on to the parent lookup; every other loader is
                // finished once it has been counted.
                if (className.equals(SUN_REFLECT_DCL_CLASS_NAME)) {
                    sunReflectDCL = true;
                }
                else if (className.equals(WAS_JSPEXTCL_CLASS_NAME)) {
                    sunReflectDCL = false;
                }
                else {
                    continue;
                }
                
                // Follow the references from the class loader to find the parent class loader.
                int cl = -1;
                // The first class loader among the object's references, after the first slot, is
                // taken as the parent, and the labelled break stops at it. Example: if refs[1] is
                // a String and refs[2] is a CompoundClassLoader, refs[2] becomes the parent.
                ClassLoaderloop:
                for (int ref = heap.refsBegin(object) + 1, end = heap.refsEnd(object); ref < end; ref++) {
                    int child = heap.ref(ref);
                    if (heap.isClassLoader(child)) {
                        cl = child;
                        ClassLoaderData clData = classLoaderData.get(child);
                        // The parent's per-kind counter is bumped only if that parent was
                        // classified earlier in analyze().
                        if (clData != null) {
                            if (sunReflectDCL) {
                                clData.numSunReflectDCLs++;
                            }
                            else {
                                clData.numJSPExtCLs++;
                            }
                        }
                        
                        break ClassLoaderloop;
                    }
                }
                
                // JSPExtensionClassLoaders only add to their parent's record, while
                // DelegatingClassLoaders are also tallied by parent class. With no loader
                // reference found, the tally goes under "(unknown)".
                if (sunReflectDCL) {
                    addCount(sunReflectDCLCounts, cl == -1 ? "(unknown)" : objectClassName(cl));
                }
            }
        }
    }
    
    /**
     * Counts the class objects among a loader's references, after the first slot. This is only
     * meaningful when the heap records class-to-loader references, so without that flag every
     * loader counts as 0 classes.
     */
    private int countClasses(int object) {
        int numClasses = 0;
        if ((heap.flags() & Heap.FLAG_CLASS_TO_CLASS_LOADER_REFS) != 0) {
            for (int ref = heap.refsBegin(object) + 1, end = heap.refsEnd(object); ref < end; ref++) {
                if (heap.isClass(heap.ref(ref)))
                    numClasses++;
            }
        }
        return numClasses;
    }
    
    /**
     * Debug dump of an object's references after the first slot, each printed with its reference
     * index. An object with nothing past that slot prints "[empty]".
     */
    private void debugRefs(int object, String indent) {
        int ref = heap.refsBegin(object) + 1;
        int refsEnd = heap.refsEnd(object);
        if (ref != refsEnd) {
            for (; ref < refsEnd; ref++)
                System.err.println(indent + '[' + ref + "] " + heap.format(heap.ref(ref)));
        }
        else {
            System.err.println(indent + "[empty]");
        }
    }
    
    /**
     * Debug dump of all referrers, each prefixed with "^". An object with no referrers prints
     * "^[empty]".
     */
    private void debugParentRefs(int object, String indent) {
        int parentRef = heap.parentRefsBegin(object);
        int parentRefsEnd = heap.parentRefsEnd(object);
        if (parentRef != parentRefsEnd) {
            for (; parentRef < parentRefsEnd; parentRef++)
                System.err.println(indent + "^[" + parentRef + "] " + heap.format(heap.parentRef(parentRef)));
        }
        else {
            System.err.println(indent + "^[empty]");
        }
    }
    
    /**
     * Find the ArrayList field of this ApplicationMgr instance, and then find the DeployedApplicationImpl instance(s)
     * within that ArrayList, and then find the application class loader(s) of that DeployedApplicationImpl instance(s).
     */
    private boolean findAppMgrCLs(int appMgr) {
        // Find the DeployedApplicationImpl instances for this ApplicationMgr instance.
        boolean foundEmpty = false;
        // The labelled loop moves on to the next ArrayList field whenever a list has no backing
        // array or an empty one.
        refloop:
        for (int arrListRef = heap.refsBegin(appMgr), arrListRefsEnd = heap.refsEnd(appMgr); arrListRef < arrListRefsEnd; arrListRef++) {
            int arrList = heap.ref(arrListRef);
            if (objectClassNameEquals(arrList, false, "java/util/ArrayList")) {
                if (debug)
                    System.err.println("   " + heap.format(arrList));
                // The backing Object[] of the list is looked up with the array flag set. A list
                // without one is skipped and, when debugging, its references are dumped.
                int arr = findRef(arrList, true, "java/lang/Object");
                if (arr == -1) {
                    if (debug)
                        debugRefs(arrList, "    ");
                    continue refloop;
                }
                if (debug)
                    System.err.println("    " + heap.format(arr));
                
                // An array with nothing after its first reference slot counts as an empty
                // application list. This still counts as success: the method returns true if no
                // list with DeployedApplicationImpl entries is found later.
                int daiRefsBegin = heap.refsBegin(arr) + 1;
                int daiRefsEnd = heap.refsEnd(arr);
                if (daiRefsBegin == daiRefsEnd) {
                    foundEmpty = true;
                    continue refloop;
                }
                
                NextDAI:
                {
                    boolean foundDAI = false, failed = false;
                    // Elements are read in order, and the first element that is not a
                    // DeployedApplicationImpl ends the scan of this list.
                    for (int daiRef = daiRefsBegin; daiRef < daiRefsEnd; daiRef++) {
                        int dai = heap.ref(daiRef);
                        if (debug)
                            System.err.println("     " + heap.format(dai));
                        if (!objectClassNameEquals(dai, false, "com/ibm/ws/runtime/component/DeployedApplicationImpl")) {
                            break;
                        }
                        else {
                            foundDAI = true;
                            // failed is ORed, so one application that yields no loader makes the
                            // whole result false, although the remaining applications are still
                            // processed.
                            failed |= !findDeployedAppCLs(dai);
                        }
                    }
                    // The first list that holds at least one DeployedApplicationImpl decides the
                    // result at once, and the other fields of the manager are not examined. A list
                    // whose first element is of another class falls through to the next field.
                    if (foundDAI)
                        return !failed;
                    break NextDAI;
                }
            }
        }
        
        if (!foundEmpty)
            System.out.println("ERROR: Failed to find DeployedApplicationImpl ArrayList");
        
        // Reached only when no list with DeployedApplicationImpl entries was found. The result is
        // true only if an empty list was seen along the way.
        return foundEmpty ? true : false;
    }
    
    /**
     * Follows the path shown below and marks each CompoundClassLoader it reaches as STARTED. It
     * returns true if at least one loader was recorded for this application.
     */
    private boolean findDeployedAppCLs(int dai) {
        // DeployedApplicationImpl --> ClassLoaderManager --> (Collections$SynchronizedMap -->) HashMap
        //    --> HashMap$Entry --> JarClassLoader --> CompoundClassLoader
        boolean any = false;
        
        // Only the first ClassLoaderManager referenced by the application is used; without one,
        // the result is false.
        int clm = findRef(dai, false, "com/ibm/ws/classloader/ClassLoaderManager");
        if (clm != -1) {
            if (debug)
                System.err.println("      " + heap.format(clm));
            
            for (int mapRef = heap.refsBegin(clm), mapRefsEnd = heap.refsEnd(clm); mapRef < mapRefsEnd; mapRef++) {
                int map = heap.ref(mapRef);
                // The loader map is accepted either wrapped in a Collections$SynchronizedMap or as
                // a bare HashMap, and any other reference of the manager is skipped.
                if (objectClassNameEquals(map, false, "java/util/Collections$SynchronizedMap")) {
                    if (debug)
                        System.err.println("       " + heap.format(map));
                    if ((map = findRef(map, false, "java/util/HashMap")) == -1)
                        continue;
                }
                else if (objectClassNameEquals(map, false, "java/util/HashMap")) {
                    if (debug)
                        System.err.println("       (missing java/util/Collections$SynchronizedMap)");
                }
                else {
                    continue;
                }
                
                if (debug)
                    System.err.println("        " + heap.format(map));
                // The HashMap's Entry[] table is looked up with the array flag; a map without a
                // table contributes nothing.
                int mapArr = findRef(map, true, "java/util/HashMap$Entry");
                if (mapArr == -1)
                    continue;
                if (debug)
                    System.err.println("         " + heap.format(mapArr));
                
                // Every slot of the table is visited, and slots that are not entries, such as null
                // slots, are skipped by the class check.
                for (int entryRef = heap.refsBegin(mapArr), entryRefsEnd = heap.refsEnd(mapArr); entryRef < entryRefsEnd; entryRef++) {
                    int entry = heap.ref(entryRef);
                    if (objectClassNameEquals(entry, false, "java/util/HashMap$Entry")) {
                        if (debug)
                            System.err.println("          " + heap.format(entry));
                        // Each bucket is a chain of entries, so the loop follows each entry's
                        // reference to another HashMap$Entry until there is none. This covers
                        // colliding keys that are not stored in the table itself.
                        do {
                            // A SingleServerClassLoader is tried only when the entry has no
                            // JarClassLoader.
                            int jarCL = findRef(entry, false, "com/ibm/ws/classloader/JarClassLoader");
                            if (jarCL == -1)
                                jarCL = findRef(entry, false, "com/ibm/ws/classloader/SingleServerClassLoader");
                            if (jarCL != -1) {
                                if (debug)
                                    System.err.println("           " + heap.format(jarCL));
                                for (int cclRef = heap.refsBegin(jarCL), cclRefsEnd = heap.refsEnd(jarCL); cclRef < cclRefsEnd; cclRef++) {
                                    int ccl = heap.ref(cclRef);
                                    if (objectClassNameEquals(ccl, false, "com/ibm/ws/classloader/CompoundClassLoader")) {
                                        if (debug)
                                            System.err.println("            " + heap.format(ccl));
                                        // put replaces any earlier record, so a loader that
                                        // findJPATempCLs had already marked STARTED_JPA becomes
                                        // STARTED when it is reached here.
                                        classLoaderData.put(ccl, new ClassLoaderData(ClassLoaderState.STARTED, countClasses(ccl)));
                                        any = true;
                                        findJPATempCLs(ccl);
                                    }
                                }
                            }
                        }
                        while ((entry = findRef(entry, false, "java/util/HashMap$Entry")) != -1);
                    }
                }
            }
        }
        
        return any;
    }
    
    /**
     * Marks the CompoundClassLoaders linked to a started loader through a JPAPUnitInfo as
     * STARTED_JPA, along with the CompoundClassLoaders those reference. Loaders that already have
     * a record keep it.
     */
    private void findJPATempCLs(int ccl) {
        // CompoundClassLoader --> JPAPUnitInfo --> CompoundClassLoader
        // Ignore the SimpleTempClassLoader (child of the JPA PUnit CompoundClassLoader) and ignore any other
        // class loaders written to the JPAPUnitInfo instance.
        for (int unitInfoRef = heap.parentRefsBegin(ccl), unitInfoRefsEnd = heap.parentRefsEnd(ccl); unitInfoRef < unitInfoRefsEnd; unitInfoRef++) {
            int unitInfo = heap.parentRef(unitInfoRef);
            // The JPAPUnitInfo objects are found among the started loader's referrers, not its
            // references.
            if (objectClassNameEquals(unitInfo, false, "com/ibm/ws/jpa/management/JPAPUnitInfo")) {
                if (debug)
                    System.err.println("             " + heap.format(unitInfo));
                for (int tempRef = heap.refsBegin(unitInfo) + 1, tempRefsEnd = heap.refsEnd(unitInfo); tempRef < tempRefsEnd; tempRef++) {
                    int temp = heap.ref(tempRef);
                    // The started loader itself also appears among the unit info's references, so
                    // it is excluded to avoid downgrading it to STARTED_JPA.
                    if (temp != ccl && objectClassNameEquals(temp, false, "com/ibm/ws/classloader/CompoundClassLoader")) {
                        if (debug)
                            System.err.println("              " + heap.format(temp));
                        ClassLoaderData data = classLoaderData.get(temp);
                        // Only a loader without a record is marked, and only then are its own
                        // CompoundClassLoader references examined, one level deep.
                        if (data == null) {
                            classLoaderData.put(temp, new ClassLoaderData(ClassLoaderState.STARTED_JPA, countClasses(temp)));
                            
                            for (int tempChildRef = heap.refsBegin(temp) + 1, tempChildRefsEnd = heap.refsEnd(temp); tempChildRef < tempChildRefsEnd; tempChildRef++) {
                                int tempParent = heap.ref(tempChildRef);
                                if (objectClassNameEquals(tempParent, false, "com/ibm/ws/classloader/CompoundClassLoader")) {
                                    if (debug)
                                        System.err.println("               " + heap.format(tempParent));
                                    data = classLoaderData.get(tempParent);
                                    // A referenced loader that was already classified keeps its
                                    // state and is only reported in debug output.
                                    if (data != null) {
                                        if (debug)
                                            System.err.println("                Already processed: " + data.state);
                                    }
                                    else {
                                        classLoaderData.put(tempParent, new ClassLoaderData(ClassLoaderState.STARTED_JPA, countClasses(tempParent)));
                                    }
                                }
                            }
                        }
                        else if (debug) {
                            System.err.println("               Already processed: " + data.state);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Walks the path shown below for each application held in the configurator's map, and marks
     * the application loader found at the end as STARTED.
     */
    private boolean findLibertyCLs(int appCfgr) {
        // ApplicationConfigurator --> ConcurrentHashMap --> ApplicationStateMachine --> ApplicationConfig
        //    --> AtomicReference --> String <-- WebApp --> UnifiedClassLoader --> application class loader
        boolean result = false;
        
        for (int appsMapRef = heap.refsBegin(appCfgr) + 1, appsMapRefsEnd = heap.refsEnd(appCfgr); appsMapRef < appsMapRefsEnd; appsMapRef++) {
            int appsMap = heap.ref(appsMapRef);
            if (objectClassNameEquals(appsMap, false, "java/util/concurrent/ConcurrentHashMap")) {
                if (debug)
                    System.err.println("   " + heap.format(appsMap));
                // The result turns true as soon as a ConcurrentHashMap field exists, even if none
                // of its entries leads to a loader. Only the early returns below report failure.
                result = true;
                
                // Entries are read through the collection analyzer, and only entries whose value
                // is an ApplicationStateMachine are followed.
                for (RefCollection.MapEntryRef entry : collectionAnalyzer.getMap(appsMap)) {
                    if (entry.findValue(false, "com/ibm/ws/app/manager/internal/statemachine/ApplicationStateMachine")) {
                        int asm = entry.value();
                        if (debug)
                            System.err.println("     " + heap.format(asm));
                        
                        // A state machine without an ApplicationConfig is skipped, and its entry's
                        // key and value are printed when debugging.
                        int cfg = findRef(asm, false, "com/ibm/ws/app/manager/internal/ApplicationConfig");
                        if (cfg == -1) {
                            if (debug && debug) {
                                System.err.println("     o1=" + heap.format(entry.key()));
                                System.err.println("     o2=" + heap.format(entry.value()));
                            }
                            continue;
                        }
                        if (debug)
                            System.err.println("      " + heap.format(cfg));
                        
                        for (int nameARRef = heap.refsBegin(cfg) + 1, nameARRefsEnd = heap.refsEnd(cfg); nameARRef < nameARRefsEnd; nameARRef++) {
                            int nameAR = heap.ref(nameARRef);
                            // Every AtomicReference field of the config is tried. Its String value
                            // is used to find the WebApp that refers to that same String object.
                            if (objectClassNameEquals(nameAR, false, "java/util/concurrent/atomic/AtomicReference")) {
                                if (debug) {
                                    System.err.println("       " + heap.format(nameAR));
                                    debugRefs(nameAR, "        ");
                                }
                                int name = findRef(nameAR, false, "java/lang/String");
                                if (name == -1)
                                    continue;
                                if (debug)
                                    System.err.println("        " + heap.format(name));
                                int webApp = findParentRef(name, false, "com/ibm/ws/webcontainer/osgi/webapp/WebApp");
                                if (webApp == -1)
                                    continue;
                                if (debug)
                                    System.err.println("        ^" + heap.format(webApp));
                                
                                String clIndent = "          ";
                                // When the WebApp has no UnifiedClassLoader, its own references
                                // are searched for the loader instead, and the debug indent stays
                                // one step shorter.
                                int ucl = findRef(webApp, false, "com/ibm/ws/classloading/internal/UnifiedClassLoader");
                                if (ucl == -1) {
                                    ucl = webApp;
                                }
                                else {
                                    if (debug)
                                        System.err.println("          " + heap.format(ucl));
                                    clIndent = "           ";
                                }
                                
                                int cl = -1, list = -1;
                                // The first directly referenced application loader wins. Otherwise
                                // the last ArrayList seen is kept as a fallback to search.
                                for (int clRef = heap.refsBegin(ucl) + 1, clRefsEnd = heap.refsEnd(ucl); clRef < clRefsEnd; clRef++) {
                                    int clOrList = heap.ref(clRef);
                                    if (isApplicationClassLoader(clOrList)) {
                                        cl = clOrList;
                                        break;
                                    }
                                    else if (objectClassNameEquals(clOrList, false, "java/util/ArrayList")) {
                                        list = clOrList;
                                    }
                                }
                                // When there is no direct loader, the ArrayList's backing array is
                                // searched. If there is no list, no array, or no loader in the
                                // array, the whole method returns false at once, and the
                                // configurator's remaining applications are not processed.
                                if (cl == -1) {
                                    if (list == -1) {
                                        debugRefs(ucl, clIndent);
                                        return false;
                                    }
                                    if (debug)
                                        System.err.println(clIndent + heap.format(list));
                                    int listArray = findRef(list, true, "java/lang/Object");
                                    if (listArray == -1) {
                                        return false;
                                    }
                                    if (debug)
                                        System.err.println(clIndent + ' ' + heap.format(listArray));
                                    // The array elements after the first reference slot are
                                    // searched, and the first application loader found is used.
                                    for (int clRef = heap.refsBegin(listArray) + 1, clRefsEnd = heap.refsEnd(listArray); clRef < clRefsEnd; clRef++) {
                                        int tmpCL = heap.ref(clRef);
                                        if (isApplicationClassLoader(tmpCL)) {
                                            cl = tmpCL;
                                            break;
                                        }
                                    }
                                    if (cl == -1) {
                                        if (debug) {
                                            debugRefs(listArray, clIndent + "  ");
                                            debugRefs(ucl, clIndent);
                                        }
                                        return false;
                                    }
                                    else {
                                        clIndent += "  ";
                                    }
                                }
                                
                                if (debug)
                                    System.err.println(clIndent + heap.format(cl));
                                
                                // put replaces any earlier record for this loader with STARTED.
                                classLoaderData.put(cl, new ClassLoaderData(ClassLoaderState.STARTED, countClasses(cl)));
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * In the WAS case only CompoundClassLoader counts. For Liberty heaps, AppClassLoader,
     * ParentLastClassLoader and ShadowClassLoader count.
     */
    boolean isApplicationClassLoader(int object) {
        if ((heap.flags() & Heap.FLAG_LIBERTY) == 0) {
            return objectClassNameEquals(object, false, WAS_CCL_CLASS_NAME);
        }
        else {
            if (objectClassNameEquals(object, false, LIBERTY_APPCL_CLASS_NAME) ||
                    objectClassNameEquals(object, false, LIBERTY_PLCL_CLASS_NAME) ||
                    objectClassNameEquals(object, false, LIBERTY_SCL_CLASS_NAME))
                return true;
            else
                return false;
        }
    }
    
    /**
     * Adds " @@ " and the formatted address of the owning application loader to formattedName,
     * followed by "[tag]" when that loader has a record. Example: an owner with state STARTED
     * gives "name @@ <address>[startedappcl]". With no owner found, or when the object is itself
     * an application loader, formattedName is returned unchanged.
     */
    String appendOwningApplicationClassLoader(int object, String formattedName) {
        int cl = getOwningClassLoader(object);
        if (cl != -1 && !isApplicationClassLoader(object)) {
            StringBuilder b = new StringBuilder(formattedName);
            b.append(" @@ ");
            Util.formatAddress(b, heap.address(cl));
            ClassLoaderData data = classLoaderData.get(cl);
            if (data != null)
                b.append('[').append(data.state.tag).append(']');
            return b.toString();
        }
        else {
            return formattedName;
        }
    }
    
    /**
     * Top-level for attempting to find the "owning" ApplicationClassLoader.
     * Assumes this object is not itself an ApplicationClassLoader.
     * 
     * Assumes that the object is part of a DeployedModuleImpl instance or is owned by one of its children.
     */
    private int getOwningClassLoader(int object) {
        // Classes and arrays never have an owner here, because only ordinary instances have an
        // object class to look at.
        if (heap.isClass(object) || heap.isArray(object)) {
            return -1;
        }
        int classIndex = heap.objectClassIndex(object);
        int cl;
        // The first choice is the loader that defined the object's own class, when it is an
        // application loader.
        cl = heap.classLoader(classIndex);
        if (cl != -1 && isApplicationClassLoader(cl)) {
            return cl;
        }
        String className = heap.className(classIndex);
        // A deployed module object is resolved through findDeployedModuleClassLoader rather than
        // through its references.
        if (isDeployedModule(className)) {
            return findDeployedModuleClassLoader(object);
        }
        // Examine children to determine whether they point to an ApplicationClassLoader.
        // TODO: Consider rewriting the following using the ReferrersMapper or RefCollection.
        for (int ref = heap.refsBegin(object) + 1, refsEnd = heap.refsEnd(object); ref < refsEnd; ref++) {
            // The direct references are then scanned in order. The first child that matches one of
            // the rules below decides the result, even when that rule yields -1, and later
            // children are not examined.
            int child = heap.ref(ref);
            // Class and array children cannot be matched by class name or defining loader, so they
            // are passed over.
            if (heap.isClass(child) || heap.isArray(child))
                continue;
            int childClassIndex = heap.objectClassIndex(child);
            cl = heap.classLoader(childClassIndex);
            if (cl != -1 && isApplicationClassLoader(cl)) {
                return cl;
            }
            String childClassName = heap.className(childClassIndex);
            // A child that is itself a CompoundClassLoader is returned as the owner.
            if (childClassName.equals(WAS_CCL_CLASS_NAME)) {
                return child;
            }
            if (isDeployedModule(childClassName)) {
                return findDeployedModuleClassLoader(child);
            }
            // EJB module reachable from here instead of BeanMetaData (list reachable from DeployedEJBModuleImpl is empty)
            // WAR module reachable from here instead of WebApp (list reachable from DeployedWARModuleImpl is empty)
            if (childClassName.equals("com/ibm/ws/runtime/component/DeployedEJBModuleImpl") ||
                    className.equals("com/ibm/ws/runtime/component/DeployedWARModuleImpl")) {
                return findDeployedModuleClassLoader(child);
            }
            // TODO: Consider other objects that might contain a reference to a class loader
            //       (even porting some of this code to the CollectionAnalyzer if required).
            if (childClassName.equals("com/ibm/ejs/container/BeanMetaData")) {
                return findApplicationClassLoader(child);
            }
            // Home beans and wrappers are resolved in two steps: their BeanMetaData, then that
            // metadata's CompoundClassLoader.
            if (EJBContainerAnalyzer.isHomeBean(heap, child) ||
                    childClassName.equals("com/ibm/ejs/container/EJSWrapperBase")) {
                return findChildBMDApplicationClassLoader(child);
            }
            if (childClassName.equals("com/ibm/ejs/container/BeanId")) {
                // A BeanId is first mapped to its home bean. If there is no home bean, the result
                // is -1; otherwise the home's BeanMetaData chain is followed.
                int home = EJBContainerAnalyzer.getBeanIdHomeBean(heap, child);
                return home == -1 ? -1 : findChildBMDApplicationClassLoader(home);
            }
        }
        return -1;
    }
    
    /**
     * Both deployed module classes named here get the same handling by getOwningClassLoader.
     */
    private boolean isDeployedModule(String className) {
        if (className.equals("com/ibm/ws/runtime/component/DeployedEJBModuleImpl") ||
                className.equals("com/ibm/ws/runtime/component/DeployedWARModuleImpl")) {
            return true;
        }
        return false;
    }
    
    /**
     * Process DeployedModuleImplInstance
     */
    private int findDeployedModuleClassLoader(int dm) {
        int da = findRef(dm, false, "com/ibm/ws/runtime/component/DeployedApplicationImpl");
        if (da == -1)
            return -1;
        // TODO: Find ClassLoaderManager from refs of DeployedApplicationImpl and map to correct
        //       module-specific compound class loader.
        return -1;
    }
    
    /**
     * Returns the first CompoundClassLoader the object references, or -1 if there is none.
     */
    private int findApplicationClassLoader(int object) {
        return findRef(object, false, WAS_CCL_CLASS_NAME);
    }
    
    /**
     * Returns -1 when the object references no BeanMetaData; otherwise returns that metadata's
     * CompoundClassLoader, or -1 if it has none.
     */
    private int findChildBMDApplicationClassLoader(int object) {
        int bmd = findRef(object, false, "com/ibm/ejs/container/BeanMetaData");
        return bmd == -1 ? -1 : findApplicationClassLoader(bmd);
    }
};
