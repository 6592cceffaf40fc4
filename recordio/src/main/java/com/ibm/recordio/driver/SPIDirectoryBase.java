/*
 * Gives every directory driver a fallback for the IDirectory operations. Each method does the same
 * three things: when Debug tracing is on it builds a trace id from CID and traces the call, it
 * reports the call to Configuration.baseClassMethodInvoked, and it returns false, null or 0. None
 * of these methods keeps state or touches the file system, and the constructor discards its File
 * argument. Concrete drivers override the operations they support. They must also supply the
 * allocation and block-size getters and setters declared abstract at the end.
 */
package com.ibm.recordio.driver;

import com.ibm.recordio.IDirectory;
import com.ibm.recordio.INameArrayFilter;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.RecordIOException;
import com.ibm.recordio.impl.Debug;

import java.io.File;
import java.io.IOException;

/**
 * This class is the base of all <code>IDirectory</code> implementations.
 * Every method here reports the base class invocation to the
 * <code>Configuration</code> and returns a neutral value.
 **/
public abstract class SPIDirectoryBase implements com.ibm.recordio.driver.IConstants
   , com.ibm.recordio.IDirectory
{
    /**
     * Trace ids start with this value. Debug.print strips the leading "com.ibm.recordio." from
     * them. Unless RIOJAREVISION is set, it also removes the text from "<$Revision" through the
     * first ">", so delete() traces as "driver.SPIDirectoryBase.delete()->".
     */
    private static String CID = "com.ibm.recordio.driver.SPIDirectoryBase<$Revision: 1.1 $>";

    /**
     * The directory is not used by the base class.
     */
    protected SPIDirectoryBase(File directory)
    {
    }

    public boolean delete() {
        // The id stays null unless tracing is on, which skips the string building. In that case
        // baseClassMethodInvoked receives null as the id; every method below follows the same
        // pattern.
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".delete()";
            Debug.entry(id);
        }
        // The report to Configuration happens whether or not tracing is on.
        Configuration.baseClassMethodInvoked(this, id);
        final boolean result = false;
        if (Debug.isTracing()) {
            Debug.exit(id, " result=" + result);
        }
        return result;
    }

    /**
     * Returns false for every argument, this included; obj is only used in the trace text.
     */
    public boolean equals(Object obj) {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".equals()";
            Debug.entry(id, " obj=" + obj);
        }
        Configuration.baseClassMethodInvoked(this, id);
        boolean equal = false;

        if (Debug.isTracing()) {
            Debug.exit(id, " equal=" + equal);
        }
        return equal;
    }

    /**
     * This implementation is stubbed and always returns false.
     * @throws SecurityException see postcondition
     * @post returns false
     */
    public boolean exists() throws SecurityException{
        // Only the exit of this method is traced, with no entry. Debug.exit therefore lowers the
        // shared indent level by one with no matching raise, and the level stops at zero.
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".exists()";
        }
        Configuration.baseClassMethodInvoked(this, id);
        boolean result = false;
        if (Debug.isTracing()) {
            Debug.exit(id, " result=" + result);
        }
        return result;
    }

    public String getAbsolutePath() {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".getAbsolutePath()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        // String concatenation turns the null result into "absolutePath=null" in the trace.
        final String absolutePath = null; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " absolutePath=" + absolutePath);
        }
        return absolutePath;
    }

    /**
     * @throws IOException
     */
    public String getCanonicalPath() throws IOException {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".getCanonicalPath()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        final String canonicalPath = null; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " canonicalPath=" + canonicalPath);
        }
        return canonicalPath;
    }

    public String getName() {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".getName()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        final String name = null; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " name=" + name);
        }
        return name;
    }

    public String getPath() {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".getPath()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        final String path = null; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " path=" + path);
        }
        return path;
    }

    /**
     * Returns 0 for every instance. As in exists(), only the exit is traced, so the indent level
     * drops by one.
     */
    public int hashCode() {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".hashCode()";
        }
        Configuration.baseClassMethodInvoked(this, id);
        final int hash = 0;
        if (Debug.isTracing()) {
            Debug.exit(id, " hash=" + hash);
        }
        return hash;
    }
    /* *************************************************************** */

    public String getParent() {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".getParent()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        final String parent = null; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " parent=" + parent);
        }
        return parent;
    }

    /**
     * This implementation is stubbed and always returns false.
     * @see IDirectory#renameTo(IDirectory)
     * @throws SecurityException see postcondition
     * @post returns false
     */
    public boolean renameTo(IRecordFile dest)
        throws SecurityException {
        // Accepts a record file as the target and returns false. The dest argument appears only in
        // the entry trace.
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".renameTo(IRecordFile)";
            Debug.entry(id, " dest=" + dest);
        }
        Configuration.baseClassMethodInvoked(this, id);
        boolean result = false; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " result=" + result);
        }
        return result;
    }

    public String toString() {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".toString()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        // Returns null rather than a description of the directory, so string concatenation with
        // this object yields "null".
        final String toString = null; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " toString=" + toString);
        }
        return toString;
    }

    /* ***************************************************************
    ** Directory listing methods.
    **/
    /**
     * This implementation is stubbed and returns null.
     */
    public String[] list() {
        // Returns null rather than an empty array, so callers must check for null before
        // iterating.
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".list()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        final String[] list = null;
        if (Debug.isTracing()) {
            Debug.exit(id, " list=" + list);
        }
        return list;
    }

    /**
     * This implementation is stubbed and returns null.
     * @param filter <code>INameArrayFilter</code>
     */
    public String[] list(INameArrayFilter filter) {
        // The filter is only traced and never applied; the result is null whatever the filter.
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".list(INameArrayFilter)";
            Debug.entry(id, " filter=" + filter);
        }
        Configuration.baseClassMethodInvoked(this, id);
        final String[] list = null;
        if (Debug.isTracing()) {
            Debug.exit(id, " list=" + list);
        }
        return list;
    }

    /**
     * This implementation is stubbed and returns null.
     */
    public byte[][] listDetailed() {
        // Returns null; the trace prints the array reference as "null", not its contents.
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".listDetailed()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        final byte[][] list = null;
        if (Debug.isTracing()) {
            Debug.exit(id, " list=" + list);
        }
        return list;
    }
    /* *************************************************************** */

    public byte[] getDates() throws RecordIOException {
        // Declared to throw RecordIOException, but this body never throws and returns null.
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".getDates()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        final byte[] dates = null; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " dates=" + dates);
        }
        return dates;
    }
    /* *************************************************************** */

    public boolean mkdir() {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".mkdir()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        // Always reports failure; no directory is created.
        final boolean result = false; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " result=" + result);
        }
        return result;
    }
    /* *************************************************************** */

    public boolean mkdirLike(IDirectory modelDirectory) {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".mkdirLike(IDirectory)";
            // Traces with println instead of entry, so the indent level is not raised here. The
            // exit trace below still lowers it by one.
            Debug.println(id, " modelDirectory=" + modelDirectory);
        }
        Configuration.baseClassMethodInvoked(this, id);
        final boolean result = false; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " result=" + result);
        }
        return result;
    }
    /* *************************************************************** */

    public boolean canRead() throws SecurityException
    {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".canRead()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        // Returns false regardless of the directory's real permissions.
        final boolean result = false; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " result=" + result);
        }
        return result;
    }
    /* *************************************************************** */

    public boolean canWrite() throws SecurityException {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".canWrite()";
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        // Returns false regardless of the directory's real permissions, as canRead() does.
        final boolean result = false; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " result=" + result);
        }
        return result;
    }
    /* *************************************************************** */

    public boolean renameTo(IDirectory dest)
    throws SecurityException
    {
        String id = null;
        if (Debug.isTracing()) {
            id = CID + ".renameTo(IDirectory)";
            // Unlike the IRecordFile overload, the dest argument is not written to the trace.
            Debug.entry(id);
        }
        Configuration.baseClassMethodInvoked(this, id);
        final boolean result = false; // unsupported
        if (Debug.isTracing()) {
            Debug.exit(id, " result=" + result);
        }
        return result;
    }

    /* ***************************************************************
    ** SPI methods supplied by concrete drivers
    **/
    /**
     * Allocation parameters are implemented by the concrete driver.
     */
    public abstract void setSecondaryAllocation(int blocks);

    /**
     * The allocation and block settings come in set/get pairs that each concrete driver must store
     * itself. The base class holds no fields for them.
     */
    public abstract void setPrimaryAllocation(int blocks);

    public abstract void setAllocationType(String type);

    public abstract void setDirectoryBlocks(int n);

    public abstract void setBlockSize(int n);

    /**
     * Each getter is expected to return what the matching setter stored; the base class gives no
     * default.
     */
    public abstract int getSecondaryAllocation();

    public abstract int getPrimaryAllocation();

    public abstract String getAllocationType();

    public abstract int getDirectoryBlocks();

    public abstract int getBlockSize();
}
