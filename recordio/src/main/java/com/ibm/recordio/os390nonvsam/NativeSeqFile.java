package com.ibm.recordio.os390nonvsam;

import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
 * Static JNI entry points. Each native call takes an INativeException that the native side fills
 * in with error details, plus an errCheck flag that selects the error-checking path.
 */
public class NativeSeqFile
    implements IConstants
{
    /**
     * Class ID to print in debugging messages.
     */
    
    private static final String CID
        = "com.ibm.recordio.os390nonvsam.NativeSeqFile<$Revision: 1.52 $>";

    /**
     * The end-of-file indicator to return in Java.
     */

    private final static int EOF = -1;


    /**
     * Maximum number of records that can be passed back to the
     *   <code>SeqBrowseCursor.nextRecords()</code>.
     */

    private static final int MAX_BROWSE_RECORDS = 1000;

    /**
     * Number of bytes in the token obtained by ENQ(), via the native method.
     */

    private static final int TOKEN_SIZE = 256;


    /*
     * Class Initializer - loads the native library.
     */

    static
    {
      // The native library must be loaded before any native method here or in NativeException is
      // used; NativeException's initializer depends on this.
      classinit();
    } // class initializer

    /**
     * Package-private, so that instances can only be created
     *   within this package.
     */

    NativeSeqFile()
    {
        // Instances carry no state; all members are static.
        ;
    } // default constructor

    //--------------------------------------------------------------------------

    /**
     * Close a native file handle.  The handle must have been
     * earlier allocated by a call to open().
     * @parm  handle   the value returned by the open() call that allocated this handle.
     * @parm  msg        the native message object, in which any error is set.
     * @parm  errCheck   [IN] true if the error checking code path should be taken.
     */

    public static final native void close(int handle, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Get the file information of the stream, as returned by fldata().
     * @parm  buffer     Java object for the fldata output.
     * @parm  handle     the value returned by the open() call that allocated this handle.
     * @parm  msg        the native message object, in which any error is set.
     * @parm  errCheck   [IN] true if the error checking code path should be taken.
     */

    public static final native void fldata(byte[] buffer, int handle, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Write buffered data to file.
     * This flushes buffered data to the file.
     * @parm  handle     The value returned by the open() call that allocated this handle.
     * @parm  msg        the native message object, in which any error is set.
     * @parm  errCheck   true if the error checking code path should be taken.
     */

    public static final native void fflush(int handle, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Reposition a stream.
     * Adjust the current position in the file to the value specified by offset.
     */

    public static final native void seek(int handle, int offset, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Opens the named file on the native side.
     * @param   filename    the name of the file to open.
     * @param   mode        the open mode.
     * @param   msg         the NativeException instance that can be populated with error info.
     * @param   errCheck    [IN] true if the error checking code path should be taken.
     * @return               the file handle on success, which must be saved by the caller.
     */

    public static final native int open(String filename, String mode, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Obtains an ENQ on the given resource, via the native side.
     * @return    the token returned by the native side.
     */

    public static final native String enq(String resource, String controlInfo, String scope, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Releases an ENQ on the given resource (DEQ), via the native side.
     * @return    the value returned by the native side.
     */

    public static final native int deq(String resource, String controlInfo, int option, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Positions the cursor before the first record.
     */

    public static final native void positionCursorBeforeFirst(int handle, INativeException msg, boolean errCheck)
            throws NativeException;

    /**
     * Positions the cursor after the last record.
     */

    public static final native void positionCursorAfterLast(int handle, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Positions the cursor on the next record.
     * @param   handle    Handle for the abstraction used to treat each datasets record as a sequential file.
     * @param   msg       the native message object, in which any error is set.
     * @param   errCheck  true if the error checking code path should be taken.
     */

    public static final native void positionCursorNext(int handle, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Positions the cursor on the previous record.
     */

    public static final native void positionCursorPrevious(int handle, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Read the next record from the underlying RIO file.
     * @return  the value returned by the native read.
     */

    public static final native int readNext(byte[] b, int handle, int recordLen, INativeException msg, boolean errCheck)
            throws NativeException;

    /**
     * Block-level counterpart of readNext(); blockLen bounds the bytes read into b.
     */
    public static final native int readNextBlock(byte[] b, int handle, int blockLen, INativeException msg, boolean errCheck)
            throws NativeException;

    /**
     * Write 1 record.
     */

    public static final native void write(byte[] record, int handle, int recordLen, INativeException msg, boolean errCheck)
            throws NativeException;

    /**
     * Write 1 block.
     */

    public static final native void writeBlock(byte[] block, int handle, int blockLen, INativeException msg, boolean errCheck)
            throws NativeException;

    /**
     * Write 1 variable block with BDW and RDWs.
     */

    public static final native void writeBlockVb(byte[] block, int handle, int blockLen, INativeException msg, boolean errCheck)
            throws NativeException;



    /**
     * Executes z/OS C Runtime implementation's remove() function,
     *   using the passed in filename - filename must be valid, fully qualified
     *   dataset name (resides on an accessible device, i.e. mounted, and the dataset
     *   name must conform to z/OS naming conventions)
     *
     * @parm  filename- THE dataset name
     * @return: the return value from remove ... 0 indicates success, anything else is error
     */

    public static final native int delete(byte[] filename, INativeException msg, boolean errCheck) throws NativeException;

    /**
     * Executes z/OS C/C++ Runtime Library implementation's rename() function
     * 
     * @parm  origFilename name of the file to be renamed
     * @parm  newFilename new name for the file
     */

    public static final native void rename(byte[] origFilename, byte[] newFilename, INativeException msg, boolean errCheck)
            throws NativeException;

    //--------------------------------------------------------------------------
    /**
     * Gets the z/OS C Runtime error message for an error code,
     *   for display to the user.
     * <br>
     * An <code>IOException</code> from the native call is rethrown
     *   as a <code>RuntimeException</code>.
     *
     * @parm errno  integer value from errno.h
     * @return the bytes of the message associated with the error,
     *   as can be obtained from strerror() function in the C runtime library
     */
    public static final        byte[] strError (int errno)
    {
      /*
       * Debugging settings.
       */

      String id
        = !Debug.isTracing() ? null
                       : CID + ".strError(int)";

      /*
       * Create "bag" for the native method to put errno info into it.
       */
      INativeException ex
        = new NativeException();

      /*
       * Call the native method.
       */
      byte[] b = null;

      // strerror is declared to throw NativeException, which is a subtype of IOException, so this
      // catch covers it.
      try
      {
        // The tracing state is passed as errCheck, which matches the flag NativeException used
        // when it fetched the token at class load.
        b = strerror (errno, ex, Debug.isTracing());
      }
      catch (IOException ioe)
      {
        // Wrapped as unchecked so strError() can be called from rethrow() and elsewhere without
        // declaring IOException.
        throw new RuntimeException(
                    "NativeSeqFile.strError()" +
                     " caught: " + ioe);
      }

      // The result may be null if the native side returns no text; new String(null, ...) in
      // rethrow() would then throw NullPointerException.
      return b;
    } // strError(int)

    /**
     * Return the message text associated with the error.
     * @parm errno   the error number in an "errno.h" value.
     * @return       a byte[] containing the error message.
     */

    public static final native byte[] strerror(int errno, INativeException ex,
                                               boolean errCheck)
      throws NativeException;

    /**
     * Library loader for the native library.
     */

    private static final void classinit()
    {
      /*
       * Debugging settings.
       */

      String id
        = !Debug.isTracing() ? null
                       : CID + ".classinit()";

    if(Debug.isTracing())
    {
      Debug.println (id, ".so");
    } // if IDT)

    // Loads the native library through Debug instead of calling System.loadLibrary directly; it
    // must complete before any native method is called.
    Debug.loadLibrary("JrioOS390");
    } // classinit()

  /**
   * Get error check token from the native side.
   */

  static final native int getErrChkToken (boolean errCheck);
} // class NativeSeqFile
