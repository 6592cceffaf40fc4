package com.ibm.recordio.os390nonvsam;

/**
 * Static JNI entry points for the catalog. Each call takes an INativeException that the native side fills in
 * with error details, plus an errCheck flag that selects the error-checking path. The library is
 * the one NativeSeqFile loads, so that class is loaded first.
 */
public class NativeCatalog
    implements IConstants
{
    /**
     * Runs once when the class is initialized, so the library is loaded before any native method
     * here can be called.
     */
    static
    {
      // Loading NativeSeqFile loads the native library.
      new NativeSeqFile();
    } // class initializer

    /**
     * Package-private; all entry points are static, so no instance is needed to call them.
     */
    NativeCatalog()
    {
    } // default constructor

  /**
   * Returns up to maxCount high level qualifiers after the one in start, as fixed 8-byte entries.
   */
  public static final native byte[] listHighLevelQualifiers(byte[] start, int maxCount,
                                                            INativeException msg, boolean errCheck)
    throws NativeException;

  /**
   * Returns one batch of at most batchSize data set control blocks (or names) cataloged under the
   * level, after prevName.
   */
  public static final native byte[] getDataSetControlBlockBytesForLevel(byte[] level, byte[] prevName,
                                                                       int batchSize, boolean isDetailed,
                                                                       INativeException msg, boolean errCheck)
    throws NativeException;
} // class NativeCatalog
