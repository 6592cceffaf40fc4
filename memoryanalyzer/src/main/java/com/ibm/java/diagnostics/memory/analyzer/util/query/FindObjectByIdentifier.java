/*
 * Searches a heap snapshot for objects whose identity hash code equals a number parsed from user
 * input, such as the digits after '@' in a default toString(). The input is reduced to a number
 * first. The DTFJ runtime behind the snapshot is then reached by reflection. Each object ID is
 * mapped to its heap address, turned into a DTFJ pointer and resolved to a DTFJ Java object, and
 * that object's hash code is compared with the number. Matching IDs are gathered in a set and
 * shown as an object list. If any DTFJ step yields null, the list is empty.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.FileWriter;
import java.lang.reflect.Method;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.query.ObjectListResult;
import org.eclipse.mat.util.IProgressListener;

@Name("Find Object by Identifier")
@Category("IBM Extensions/Utilities")
@Help("Try to find an object by an identifier (0x@...) such as that which is printed by the default Object.toString()." +
		" NOTE: This is lazily calculated by the JVM so this will not work for objects that have not had their" +
		" identity hashcode calculated yet.\n\n")
public class FindObjectByIdentifier extends BasePlugin {
    /**
     * Holds the raw input, and is overwritten with the trimmed text after the last '@' when one is
     * present.
     */
    @SuppressWarnings("unused")
	@Argument(isMandatory=true)
    public String identifier;

    private static final boolean debug=false;

	public IResult execute(IProgressListener listener) throws Exception {
        /*
         * Abort if there's no heap content.
         */

        if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
            return MATHelper.getNoMemoryContentsResult();
        }

        /*
         * Parse the identifier...
         */

        if (identifier==null) throw new IllegalArgumentException("identifier");

        long match = 0;

        identifier = identifier.trim();

        // The last '@' is used, so a class name that itself contains '@' still leaves only the
        // trailing digits.
        final int atPos = identifier.lastIndexOf('@');

        // Three forms are accepted: 'MyObject@1a2b3c4d' reads 1a2b3c4d as hex, giving 439041101;
        // '0x10' reads hex, giving 16; '16' reads decimal, giving 16. A malformed number throws
        // NumberFormatException here, outside the DTFJ try block, so it is not wrapped.
        if (atPos!=-1) {
            identifier = identifier.substring(atPos+1);
            match=Long.parseLong(identifier,16);
        }
        else {
            if (identifier.toLowerCase().startsWith("0x")) {
                match=Long.parseLong(identifier.substring(2),16);
            }
            else {
                match=Long.parseLong(identifier);
            }
        }

        // Zero is refused, so input such as 'x@0' or '0x0' fails before any search.
        if (match==0) throw new IllegalArgumentException("Identifier should be of the form MyObject@12345678");

        SetInt ints = new SetInt();

        /*
         * Pull out the DTFJ Java runtime...
         */

        Object javaRuntime = MATHelper.getDTFJJavaRuntime(snapshot, listener);

        /*
         * Derive the address space...
         */

        if (javaRuntime!=null) try {
            // DTFJ calls go through reflection, so this class holds no compile-time reference to
            // DTFJ types. The chain from runtime to VM to address space stops without error at any
            // null, which leaves the result empty.
            Method javaVMMethod = javaRuntime.getClass().getMethod("getJavaVM");
            Object javaVM = javaVMMethod.invoke(javaRuntime);
            if (javaVM!=null) {
                Method getAddressSpaceMethod = javaVM.getClass().getMethod("getAddressSpace");
                Object addressSpace = getAddressSpaceMethod.invoke(javaVM);
                if (addressSpace!=null) {
                    /*
                     * Get the method to convert an address into an 'ImagePointer'.
                     */
                     Class<?> imagePointerInterface = java.lang.Class.forName("com.ibm.dtfj.image.ImagePointer");
                     // Both lookups are resolved once, outside the object loop, and then reused
                     // for every object.
                     Method getObjectAtAddressMethod = javaRuntime.getClass().getMethod("getObjectAtAddress", imagePointerInterface);
                     Class<?> addressSpaceClass = addressSpace.getClass();
                     Method getPointerMethod = addressSpaceClass.getMethod("getPointer", long.class);

                    // Every object in the snapshot is a candidate, so the work grows with heap
                    // size.
                    int[] allObjects = findObjects(snapshot, "java.lang.Object");
                    final int al = allObjects.length;

                    /*
                     * Iterate over all objects...
                     */

                    listener.beginTask("Search all objects", al);

                    FileWriter fw = null;

                    try {
                        for(int objectId:allObjects) {
                            try {
                                /*
                                 * Reverse the heap address...
                                 */

                                long heapAddress = snapshot.mapIdToAddress(objectId);

                                Object ip = getPointerMethod.invoke(addressSpace, heapAddress);

                                // A null pointer or a null DTFJ object skips this ID without
                                // counting it as a failure.
                                if (ip!=null) {
                                    Object obj = getObjectAtAddressMethod.invoke(javaRuntime, ip);

                                    if (obj!=null) {
                                        Method getHashcode = obj.getClass().getMethod("getHashcode");
                                        if (getHashcode!=null) {
                                            Long l = (Long) getHashcode.invoke(obj);
                                            if (l!=null) {
                                                long hashCode = l;

                                                if (hashCode==match) {
                                                    ints.add(objectId);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Throwable e) {
                                // A failure on one object is passed to MATHelper.raiseException.
                                // If that call returns, the loop goes on and progress is still
                                // counted for the object.
                                MATHelper.raiseException(e, "FindObjectByIdentifier" );
                            }

                            MATHelper.workedAnotherOne(listener, al);
                        }
                    }
                    finally {
                        // done() runs even when the loop throws.
                        listener.done();
                    }
                }
            }
        }
        catch (Throwable e) {
            // Any failure in the reflective DTFJ path becomes a SnapshotException, including
            // ClassNotFoundException when the ImagePointer class cannot be loaded.
            throw new SnapshotException("DTFJ error", e);
        }

        return new ObjectListResult.Outbound(snapshot, ints.toArray());
    }
}
