/*
 * Holds shared category and subcategory path strings for WebSphere queries, and turns a serialized
 * Java byte array into a DeserializedObject tree. deserialize wraps the bytes in a
 * JavaObjectDeserializer and registers handler classes for five WebSphere class names before
 * reading. It then reads a single top-level object and copies any cancellation reason onto the
 * result. Anything thrown inside the try, including the declared IOException and
 * ClassNotFoundException, reaches the caller wrapped in a RuntimeException.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import com.ibm.java.diagnostics.memory.analyzer.was.serialization.CacheEntry;
import com.ibm.java.diagnostics.memory.analyzer.was.serialization.DRSCacheMsgImpl;
import com.ibm.java.diagnostics.memory.analyzer.was.serialization.GroupMemberIdImpl;
import com.ibm.java.diagnostics.memory.analyzer.was.serialization.InvalidateByIdEvent;
import com.ibm.java.diagnostics.memory.analyzer.was.serialization.InvalidateByTemplateEvent;
import com.ibm.pd.parse.serialization.DeserializedObject;
import com.ibm.pd.parse.serialization.JavaObjectDeserializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class WASHelper {

    /**
     * Top-level menu paths; the subcategory strings below start with a slash so they can be
     * appended directly, e.g. WAS_CATEGORY + HTTP_SUBCATEGORY gives "IBM Extensions/WebSphere
     * Application Server/HTTP".
     */
    public static final String  WAS_CATEGORY          = "IBM Extensions/WebSphere Application Server";                              //$NON-NLS-1$
    public static final String  WXS_CATEGORY          = "IBM Extensions/WebSphere eXtreme Scale";                                   //$NON-NLS-1$

    public static final String  CL_SUBCATEGORY        = "/Class Loaders";                                                           //$NON-NLS-1$
    public static final String  HA_SUBCATEGORY        = "/HA Manager";                                                              //$NON-NLS-1$
    public static final String  HTTP_SUBCATEGORY      = "/HTTP";                                                                    //$NON-NLS-1$
    public static final String  HUNGTHREADS_SUBCATEGORY      = "/Hung Threads";                                                                    //$NON-NLS-1$
    public static final String  DYNACACHE_SUBCATEGORY = "/Dynacache";                                                               //$NON-NLS-1$
    public static final String  Database_SUBCATEGORY  = "/Database (JDBC)";                                                         //$NON-NLS-1$
    public static final String  TCP                   = "/Channel Framework (TCP)";                                                 //$NON-NLS-1$
    public static final String  XCI                   = "/XCI";
    public static final String  SECURITY              = "/Security";
    public static final String  SIP                   = "/SIP";   
    public static final String  WLM                   = "/WLM";   
    /**
     * Unlike the entries above, this is a class-name pattern ending in a wildcard rather than a
     * menu path.
     */
    public static final String  XCI_CLASSES           = "com.ibm.xml.xci.*";                                                        //$NON-NLS-1$

    /**
     * Deserialize a set of bytes into an enhanced object tree
     */
    public static DeserializedObject deserialize(byte[] message) throws IOException, ClassNotFoundException {
        // The stream length comes from message.length, so a null message fails here with a
        // NullPointerException outside the try and is not wrapped.
        JavaObjectDeserializer des = new JavaObjectDeserializer(new ByteArrayInputStream(message), message.length);
        DeserializedObject result = null;

        try {
            if (JavaObjectDeserializer.LOG)
                des.logEntry("WASHelper.deserialize: ENTRY " + message.length); //$NON-NLS-1$

            // Registrations must come before readObject, so that when these class names appear in
            // the stream they are rebuilt through the listed handler classes.
            des.putDeserializer("com.ibm.ws.drs.message.DRSCacheMsgImpl", DRSCacheMsgImpl.class); //$NON-NLS-1$
            des.putDeserializer("com.ibm.ws.cache.InvalidateByIdEvent", InvalidateByIdEvent.class); //$NON-NLS-1$
            des.putDeserializer("com.ibm.ws.cache.CacheEntry", CacheEntry.class); //$NON-NLS-1$

            des.putDeserializer("com.ibm.ws.hamanager.coordinator.impl.GroupMemberIdImpl", GroupMemberIdImpl.class); //$NON-NLS-1$
            des.putDeserializer("com.ibm.ws.cache.InvalidateByTemplateEvent", InvalidateByTemplateEvent.class); //$NON-NLS-1$

            // Only one object is read; bytes after it are ignored, and a top-level object that is
            // not a DeserializedObject fails the cast and is wrapped below.
            result = (DeserializedObject) des.readObject();

            if (JavaObjectDeserializer.LOG)
                des.logEntry("WASHelper.deserialize: EXIT good " + result); //$NON-NLS-1$

            // A cancelled read still returns its result, with the reason stored in its
            // CancellationException field rather than thrown.
            if (des.isCancelled()) {
                result.CancellationException = des.getCancelReason();
            }

            return result;
        } catch (Throwable t) {
            if (JavaObjectDeserializer.LOG)
                des.logEntry("WASHelper.deserialize: EXIT bad " + t); //$NON-NLS-1$
            // The original throwable is kept as the cause, so callers can unwrap it.
            throw new RuntimeException(t);
        }
    }
}
