package com.ibm.recordio.os390nonvsam;

/**
 * Static JNI entry points for the volume table of contents (VTOC). Each call takes an INativeException that the native side fills in
 * with error details, plus an errCheck flag that selects the error-checking path. The library is
 * the one NativeSeqFile loads, so that class is loaded first.
 */
public class NativeVtoc
    implements IConstants
{
    /**
     * Runs once at class initialization, before getDSAttr can be called.
     */
    static
    {
      // Loading NativeSeqFile loads the native library.
      new NativeSeqFile();
    } // class initializer

    /**
     * Package-private; getDSAttr is static, so no instance is needed.
     */
    NativeVtoc()
    {
    } // default constructor

  /**
   * Fills in the attributes, volume serial and file statistics of the data set named by dsn.
   */
  public static final native void getDSAttr(byte[] dsn, int[] attributes, byte[] volser,
                                            int[] fileStats, INativeException msg, boolean errCheck)
    throws NativeException;
} // class NativeVtoc
