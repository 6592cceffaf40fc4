/* Stand-in for the Memory Analyzer API: written from the calls the project makes. */
package org.eclipse.mat.snapshot.model;

import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;

/** An object of the heap: an instance, a class, a class loader or an array. */
public interface IObject {
    /** Basic types of fields and array elements (the HPROF type codes). */
    interface Type {
        int OBJECT = 2;
        int BOOLEAN = 4;
        int CHAR = 5;
        int FLOAT = 6;
        int DOUBLE = 7;
        int BYTE = 8;
        int SHORT = 9;
        int INT = 10;
        int LONG = 11;
    }

    int getObjectId();

    long getObjectAddress();

    IClass getClazz();

    long getUsedHeapSize();

    long getRetainedHeapSize();

    /** Class name and address, such as {@code java.lang.String @ 0x1000}. */
    String getTechnicalName();

    /** The name a registered name resolver gives, or null. */
    String getClassSpecificName();

    /** The technical name followed by the class specific name in brackets. */
    String getDisplayName();

    List<NamedReference> getOutboundReferences();

    /** Follows a dotted path of field names; a value, an object or null. */
    Object resolveValue(String field) throws SnapshotException;

    GCRootInfo[] getGCRootInfo() throws SnapshotException;

    ISnapshot getSnapshot();
}
