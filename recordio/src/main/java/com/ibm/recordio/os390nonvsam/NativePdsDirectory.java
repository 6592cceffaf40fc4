package com.ibm.recordio.os390nonvsam;

/**
 * Static JNI entry points for the directory of a partitioned data set (PDS). Each call takes an INativeException that the native side fills in
 * with error details, plus an errCheck flag that selects the error-checking path. The library is
 * the one NativeSeqFile loads, so that class is loaded first.
 */
public class NativePdsDirectory
    implements IConstants
{
    /**
     * Runs once at class initialization, before listMembers can be called.
     */
    static
    {
      // Loading NativeSeqFile loads the native library.
      new NativeSeqFile();
    } // class initializer

    /**
     * Package-private; the entry point is static, so no instance is needed.
     */
    NativePdsDirectory()
    {
    } // default constructor

  /**
   * Returns the member names of the PDS open under handle, as fixed 8-byte entries.
   */
  public static final native byte[] listMembers(int handle, INativeException msg, boolean errCheck)
    throws NativeException;
} // class NativePdsDirectory
