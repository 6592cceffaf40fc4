/*
 * Query interface over a parsed heap in which objects and classes are each addressed by int
 * indices; index and address convert between index and address for objects, and classIndex and
 * classAddress do the same for classes. Outgoing and incoming references are exposed as ranges:
 * refsBegin and refsEnd bound slots that ref resolves to object indices, and the parent methods
 * mirror this for references pointing in. Config carries report limits and the system class loader
 * test.
 */
package com.ibm.ws.heapdump;

public interface Heap {
    
    /**
     * Each flag is a distinct power of two, so several can be tested together in the value flags
     * returns.
     */
    Integer FLAG_SUPER_CLASSES = 1;
    Integer FLAG_MAIN_CLASS = 2;
    Integer FLAG_LIBERTY = 4;
    Integer FLAG_CLASS_TO_CLASS_LOADER_REFS = 8;
    Integer FLAG_CLASS_VECTOR = 16;
    
    int flags();
    
    int size();
    
    int index(long address);
    long address(int index);
    
    int hashCode(int index);
    
    boolean isArray(int index);
    boolean isPrimitiveArray(int index);
    boolean isClass(int index);
    boolean isSystemClass(int index);
    boolean isClassLoader(int index);
    
    int objectClass(int index);
    int objectClassIndex(int index);
    
    long objectClassAddress(int index);
    
    boolean objectInstanceOfAddress(int index, long clazz);
    
    String name(int index);
    String format(int index);
    
    int length(int index);
    
    long size(int index);
    long totalSize();
    long totalSize(int index);
    int totalSizeParent(int index);
    
    /**
     * Callers loop from begin up to but not including end.
     */
    int refsBegin(int index);
    int refsEnd(int index);
    int ref(int refIndex);
    
    int parentRefsBegin(int index);
    int parentRefsEnd(int index);
    int parentRef(int parentRefIndex);
    
    int classesSize();
    int classIndex(long address);
    long classAddress(int classIndex);
    
    int classSuper(int classIndex);
    boolean classExtendsAddress(int classIndex, long address);
    
    String className(int classIndex);
    int classObject(int classIndex);
    boolean classIsArray(int classIndex);
    int classLoader(int classIndex);
    
    int classSize(int classIndex);
    
    Heap.Config getConfig();
    
    interface Config {
        
        boolean isSystemClassLoader(Heap heap, int classLoaderIndex);
        void setMaxObjects(int maxObjects);
        void setMaxLeaks(int maxLeaks);
        void setMaxDepth(int maxDepth);
        boolean getShowOnlyStopped();
        
        void setShowOnlyStopped(boolean showOnlyStopped);
        
    }
}
