package com.ibm.ws.heapdump;

class HeapUtil {

    /**
     * Decode the class name of an object.
     * 
     * @param map the map
     * @param objectIndex the object index
     * @return the object's class name
     */
    static String objectClassName(Heap map, int objectIndex) {
        return map.className(map.objectClassIndex(objectIndex));
    }

    /**
     * Test whether an object has a particular name of class.
     * 
     * This method does not look at superclasses of classes.
     * 
     * @param map the map
     * @param objectIndex the object index
     * @param array whether the object must be an array
     * @param className the class name as a Java name
     * @return whether the object has the given class name
     */
    static boolean objectClassNameEquals(Heap map, int objectIndex, boolean array, String className) {
        // Class objects are excluded, so a class is never matched by its own class name.
        if (!map.isClass(objectIndex) && map.isArray(objectIndex) == array && objectClassName(map, objectIndex).equals(className)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Find a reference with a particular name.
     * 
     * This method does not look at superclasses of classes.
     * 
     * @param map the map
     * @param objectIndex the object index
     * @param targetArray whether the object must be an array
     * @param targetClassName the class name as a Java name
     * @return the index of the reference found, or -1 if no reference
     *         has been found
     */
    static int findRef(Heap map, int objectIndex, boolean targetArray, String targetClassName) {
        // Skips the first entry of each reference range; findRef, findRefRef and printRefs all
        // skip it for children, but findParentRef does not skip it for parents.
        for (int ref = map.refsBegin(objectIndex) + 1, end = map.refsEnd(objectIndex); ref < end; ref++) {
            int to = map.ref(ref);
            if (objectClassNameEquals(map, to, targetArray, targetClassName)) {
                return to;
            }
        }
        return -1;
    }

    /**
     * Find a reference with a reference with particular names.
     * 
     * This method does not look at superclasses of classes.
     * 
     * @param map the map
     * @param objectIndex the object index
     * @param referenceClassName the referenced object class name
     * @param targetArray whether the target object must be an array
     * @param targetClassName the class name as a Java name
     * @return the index of the reference found, or -1 if no reference
     *         has been found
     */
    static int findRefRef(Heap map, int objectIndex, String referenceClassName, boolean targetArray, String targetClassName) {
        for (int ref = map.refsBegin(objectIndex) + 1, end = map.refsEnd(objectIndex); ref < end; ref++) {
            int reference = map.ref(ref);

            // The first reference after the skipped entry; the range check below makes sure it
            // exists.
            int refRef = map.refsBegin(reference) + 1;
            // Matches only an intermediate object that has exactly one child reference after the
            // skipped entry.
            if (refRef + 1 == map.refsEnd(reference) && objectClassNameEquals(map, reference, false, referenceClassName)) {
                int refRefValue = map.ref(refRef);
                if (objectClassNameEquals(map, refRefValue, targetArray, targetClassName)) {
                    return refRefValue;
                }
            }
        }
        return -1;
    }

    /**
     * Find a parent reference with a particular name.
     * 
     * This method does not look at superclasses of classes.
     * 
     * @param map the map
     * @param objectIndex the object index
     * @param targetArray whether the object must be an array
     * @param targetClassName the class name as a Java name
     * @return the index of the reference found, or -1 if no reference
     *         has been found
     */
    static int findParentRef(Heap map, int objectIndex, boolean targetArray, String targetClassName) {
        // Parent ranges skip no leading entry, unlike child ranges.
        for (int ref = map.parentRefsBegin(objectIndex), end = map.parentRefsEnd(objectIndex); ref < end; ref++) {
            int from = map.parentRef(ref);
            if (objectClassNameEquals(map, from, targetArray, targetClassName)) {
                return from;
            }
        }
        return -1;
    }
}
