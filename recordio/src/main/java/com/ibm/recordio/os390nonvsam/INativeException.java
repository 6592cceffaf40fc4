package com.ibm.recordio.os390nonvsam;

/**
 * The error "bag" handed to every native method: the native side fills in the error details, and
 * the Java side rethrows them as an exception.
 */
public interface INativeException
{
  /**
   * The token the native side uses to check error objects, obtained from the native library when
   * the implementing class is loaded.
   */
  int getErrorCheckerToken();
}
