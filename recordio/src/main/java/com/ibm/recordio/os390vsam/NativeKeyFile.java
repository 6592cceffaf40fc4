package com.ibm.recordio.os390vsam;

import com.ibm.recordio.impl.Debug;
import com.ibm.recordio.os390nonvsam.INativeException;

/**
 * Static JNI entry points for keyed (VSAM) files. Each call takes the error checker token, an
 * INativeException that the native side fills in with error details, and an errCheck flag that
 * selects the error-checking path. The library is the one NativeSeqFile loads. The locate calls return 0 when positioned and -1 when no record has the key.
 */
public class NativeKeyFile
  implements IConstants
{
  /**
   * This runs on first use of the class, so the library is loaded before any native method here is
   * called.
   */
  static
  {
    // The native library must be loaded before the native error checker token is requested.
    Debug.loadLibrary("JrioOS390");
  } // class initializer

  /**
   * Every member is static; the constructor is package-private.
   */
  NativeKeyFile()
  {
  } // default constructor

  /** Get the error checker token from the native side. */
  static final native int getErrChkToken( boolean errCheck );

  /** Deletes the record under the cursor of the index; returns 0 when deleted. */
  public static final native int delete( int indexToken, int errChkToken
                                       , INativeException msg, boolean errCheck )
    throws NativeException;

  /** Replaces the record under the cursor of the index with record. */
  public static final native void update( int indexToken, byte[] record, int errChkToken
                                        , INativeException msg, boolean errCheck )
    throws NativeException;

  /**
   * Unlike the locate calls, this and positionCursorAfterLastKey return nothing; a failure comes
   * back only as NativeException.
   */
  public static final native void positionCursorBeforeFirstKey( int indexToken, int errChkToken
                                                              , INativeException msg, boolean errCheck )
    throws NativeException;

  public static final native void positionCursorAfterLastKey( int indexToken, int errChkToken
                                                            , INativeException msg, boolean errCheck )
    throws NativeException;

  /** Positions on the record with the key, for reading forward. */
  public static final native int positionCursorEquKeyForward( int indexToken, byte[] key, int errChkToken
                                                            , INativeException msg, boolean errCheck )
    throws NativeException;

  /** Positions on the first record whose key is greater than or equal to the key. */
  public static final native int positionCursorGeEquKey( int indexToken, byte[] key, int errChkToken
                                                       , INativeException msg, boolean errCheck )
    throws NativeException;
} // class NativeKeyFile
