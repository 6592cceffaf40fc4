package com.ibm.recordio.os390nonvsam;

import com.ibm.recordio.RecordIOException;
import com.ibm.recordio.RecordIORuntimeException;
import com.ibm.recordio.impl.Debug;
import com.ibm.recordio.impl.HexConversion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Provides a mechanism to arrange for an exception to be thrown for errors
 *   reported by the native methods.
 * The native code records the error information in an instance of this
 *   class, and the Java side then rethrows it as an appropriate exception.
 */

public class NativeException
   extends RecordIOException
   implements IConstants,
              INativeException
{
  /**
   * Class ID to print in debugging messages.
   */

  private static final String CID          = "com.ibm.recordio.os390nonvsam.NativeException<$Revision: 1.37 $>";

  /**
   * Error "check" token.
   *    <br>
   * A value common to both Java and corresponding C code, obtained
   *   from the native library.
   * Used to make sure that the appropriate C code is used.
   */

  private static int     c_NONVSAM_ERR_CHK_TOKEN
                                           = 0;

  /*
   * Class Initializer - called when class is first used.
   */

  static
  {
    // Loading this class calls into NativeSeqFile, whose own initializer loads the native library,
    // so the library is always loaded before getErrChkToken() runs.
    classinit();
  } // class initializer


  /**
   * Do class initialization.
   */

  private static final void classinit()
  {
    /*
     * Obtain the error check token from the native side.
     * The native side is asked for its debugging variant of the token
     *   only when the Java side is tracing.
     */

    c_NONVSAM_ERR_CHK_TOKEN
      = NativeSeqFile.getErrChkToken (Debug.isTracing());
  } // classinit()


  /**
   * Error number returned by z/OS C/C++ Runtime Library.
   */

  protected int     _errNo               = 0;
  /**
   * Error number2 returned by z/OS C/C++ Runtime Library.
   */

  protected int     _errNo2              = 0;

  /**
   * Whether an I/O exception has been encountered or not.
   */

  protected boolean _exception           = false;
  /**
   * Whether an internal (JNI) error has been encountered or not.
   */

  protected boolean _internalError       = false;

  /**
   * Source file line number of where internal error was encountered in JNI.
   */

  protected int     _srcFileLine         = 0;
  /**
   * Source file name of where internal error was encountered in JNI.
   */

  protected byte[]  _srcFileName         = null;


  /**
   * Returns the error check token obtained from the native side
   *   when this class was initialized.
   */

  public int getErrorCheckerToken()
  {
    // The value is static, so every instance reports the token fetched once at class load; it
    // stays 0 only if the native call returned 0.
    return c_NONVSAM_ERR_CHK_TOKEN;
  } // getErrorCheckerToken()


  /**
   * Returns z/OS C Runtime Library "errno" (errno.h) value set by
   *   failed native method call.
   */
  public int getErrno()
  {
    // Holds 0 until setIOException() is called; setInternalError() leaves it untouched.
    return _errNo;
  } // getErrno()

  /**
   * Returns z/OS C Runtime Library "errno2" (errno2.h) value set by
   *   failed native method call.
   */
  public int getErrno2()
  {
    return _errNo2;
  } // getErrno2()

  /**
   * Returns true if there was an internal (JNI) error.
   * A JNI error is to be differentiated from a more ordinary error resulting
   *   from execution of the JNI code sometimes resulting in an IOException.
   *     <br>
   * The internal error occurred on the native side, and not the Java side.
   */

  public boolean isInternalError()
  {
    // Set only through setInternalError(); once true, nothing in this class clears it.
    return _internalError;
  } // isInternalError()

  /**
   * Returns true if there was an ordinary I/O exception.
   * @see #isInternalError() for other errors that may occur.
   */

  public boolean isIOException()
  {
    // Both this flag and the internal error flag can be true at once; rethrow() gives the internal
    // error precedence.
    return _exception;
  } // isIOException()


  /**
   * Transforms the recorded native error and rethrows it as an exception
   *   appropriate for it to be thrown from the Java side.
   *     <br>
   * An internal error is thrown as a <code>RecordIORuntimeException</code>;
   *   otherwise a <code>RecordIOException</code> is thrown whose message
   *   holds the C runtime error text together with errno and errno2.
   */

  public void rethrow()
    throws IOException
  {
    /*
     * Get debugging stuff set up.
     */

    String id
      = !Debug.isTracing() ? null
                           : CID + ".rethrow()";

    // Width in hex digits of a 32-bit int, used to cut the zero-padded hex text down to exactly
    // eight digits.
    final int MAX_ERRNO = 8;
    final int MAX_ERRNO2 = 8;

    if (Debug.isTracing())
    {
      Debug.entry (id, " _errNo=" + _errNo
                     + " _errNo2=" + _errNo2
                     + " _exception=" + _exception);
    } // if IDT)

    /*
     * Branch according to whether we need to throw an internal error,
     * or a traditional RecordIO/Java I/O exception.
     */

    if (_internalError)
    {
      // throwInternalError() always throws, so the else branch is the only path that builds the
      // errno message.
      throwInternalError();
    } // if (_internalError)
    else
    {
      // strError() builds its own NativeException for the lookup and turns a failed lookup into a
      // RuntimeException, so rethrow() can end that way instead of with an IOException.
      final byte[] nativeStrError
        = NativeSeqFile.strError (_errNo);

      /*
       * Translate the byte[] returned from strError()
       *   to a Unicode String.
       * If the file encoding is not supported, fall back to
       *   a byte-by-byte conversion.
       */

      String fileEncoding =
        System.getProperty("file.encoding");
      String unicodeStrError = null;
      try
      {
        // The native text is decoded with the JVM default encoding (file.encoding), which assumes
        // the native side writes in that same code page.
        unicodeStrError = new String(nativeStrError,
                                     fileEncoding);
      } // try
      catch (UnsupportedEncodingException e)
      {
        if (Debug.isTracing())
        {
          Debug.println(id, " caught e=" + e);
        } // if (Debug.isTracing()) // if

        // The fallback keeps some readable message when the encoding name is rejected, at the cost
        // of a byte-by-byte conversion.
        unicodeStrError
          = new String(
              HexConversion.ByteArrayToCharArray(
                nativeStrError));
      } // catch(UnsupportedEncodingException)

      // Left-padding with eight zeros and then taking the last eight characters gives a
      // fixed-width value: errno 129 becomes "00000081", and -1 stays "FFFFFFFF" because
      // toHexString already yields eight digits.
      final String hexErrno
        = "00000000"
          + Integer.toHexString(_errNo).toUpperCase();
      final String hexErrno2
        = "00000000"
          + Integer.toHexString(_errNo2).toUpperCase();
      // The message has the form "<text>; _errno= X'00000081' (129), _errno2= X'...' (n)", with
      // each number shown in both hex and decimal.
      final String message
        = (new StringBuffer
                 (unicodeStrError))
             .append( "; _errno= X'"
                    + hexErrno.substring(hexErrno.length() - MAX_ERRNO)
                    + "' ("
                    + _errNo
                    + ")")
             .append( ", _errno2= X'"
                    + hexErrno2.substring(hexErrno2.length() - MAX_ERRNO2)
                    + "' ("
                    + _errNo2
                    + ")")
             .toString();

      // Passed as untranslated text so that braces or quotes in the C runtime message are not read
      // as message-format placeholders.
      throwIoExWithUntranslatedMessage(message);
    } // else // if (_internalError)
  } // rethrow()


  /**
   * If the native method recorded an internal error,
   *   then throw it here, as an instance of <code>RecordIORuntimeException</code>.
   * This method is useful when the caller has already detected
   *   an error condition without necessarily accessing the native error
   *   detection data (or not accessing it directly, anyway).
   *
   * @exception RecordIORuntimeException
   *      if an internal error has been encountered.
   */

  public void rethrowError()
  {
    /*
     * Get debugging stuff set up.
     */

    String id
      = !Debug.isTracing() ? null
                           : CID + ".rethrowError()";

    if (Debug.isTracing())
    {
      Debug.entry (id);
    }

    /*
     * Throw native internal error, if one was detected.
     */
    if (_internalError)
    {
      /*
       * Convert native, byte[] symbolic filename to a String.
       *    <br>
       * We need exception handling for this.
       */

      String encoding
        = System.getProperty("file.encoding");

      String convertedFileName
        = null;

      try
      {
        // _srcFileName is set only by setInternalError(); this branch runs only when that flag is
        // set, so the name comes from the same call.
        convertedFileName
          = new String(_srcFileName, encoding);
      } // try
      catch (UnsupportedEncodingException e)
      {
        if (Debug.isTracing())
        {
          Debug.println (id, " caught e=" + e);
        } // if (Debug.isTracing())

        /*
         * Do other conversion, and then continue.
         */
        convertedFileName
          = new String(HexConversion.ByteArrayToCharArray(_srcFileName));
      } // catch(UnsupportedEncodingException)

      /*
       * Throw according to the error info.
       */
      Object[] args = new Object[] { new Integer(_srcFileLine),
                                     convertedFileName
                                   };

      if (Debug.isTracing())
      {
        Debug.println (id, " throwing RecordIORuntimeException()");
      }

      // Unchecked, so it can leave methods that declare no exception; the message key takes the
      // line number first and the file name second.
      throw new RecordIORuntimeException
                  ( "com.ibm.recordio.os390nonvsam.MessageBundleForNonvsam",
                    "NativeException.internalError",
                    args
                  );
    } // if
  } // rethrowError()


  /**
   * Used to signal that an internal error occurred
   *   within the C code.
   * @param   srcFileName   the native c source code file where the error occurred.
   * @param   srcFileLine   the line number where the error occurred.
   * @see     #rethrow() for more info.
   */

  protected void setInternalError
    (byte[] srcFileName,
     int srcFileLine)
  {
    // The flag and the location are set together, so the throw methods always have a line and file
    // to report.
    _internalError      = true;
    _srcFileName        = srcFileName;
    _srcFileLine        = srcFileLine;  
  } // setInternalError(byte[],int)


  /**
   * Used to signal that an I/O exception occurred
   *   within the C code.
   *
   * @see     #rethrow() for more info.
   */

  protected void setIOException
    (int errNo,
     int errNo2)
  {
    // The flag and both error numbers are stored together; a later call overwrites the earlier
    // numbers.
    _exception = true;

    this._errNo = errNo;
    this._errNo2 = errNo2;
  } // setIOException()


  /**
   * Uses <code>message</code>, and throws an I/O exception with it,
   *   without doing any message formatting on it, so that
   *   characters such as "<code>{</code>" in the error text
   *   are kept as they are.
   *
   * @param message
   *            The message associated with the I/O error, which has already
   *              been converted from the native code page.
   */

  protected void throwIoExWithUntranslatedMessage
    (String message)
    throws RecordIOException
  {
    /*
     * Get debugging stuff set up.
     */

    String id
      = !Debug.isTracing() ? null
                           : CID + ".rethrow()";

    if (Debug.isTracing())
    {
      Debug.entry(id, " message=" + message);
    } // if IDT)

    /*
     * Set translated message, as fully-formed text,
     *   to thrown exception.
     */

    RecordIOException rioe
      = new RecordIOException();

    // A RecordIOException is a subtype of the declared IOException, so callers catching
    // IOException still receive it.
    rioe.setUntranslatedMessage(message);

    /*
     * Throw the exception that we have created.
     */

    if (Debug.isTracing())
    {
      Debug.throwing(id, " rioe=" + rioe);
    } // if (Debug.isTracing())

    // Always throws; callers never regain control after this call.
    throw rioe;
  } // throwIoExWithUntranslatedMessage()


  /***
   * Does Java-side exception throwing.
   */

  protected void throwInternalError()
  {
    /*
     * Debugging settings.
     */

    String id
      = !Debug.isTracing() ? null
                           : CID + ".throwInternalError()";

    if(Debug.isTracing())
    {
      Debug.entry(id, " _internalError=" + _internalError +
                      " _srcFileLine=" + _srcFileLine +
                      " _srcFileName=" + _srcFileName);
    }

    /*
     * Convert native, byte[] symbolic filename to a String.
     * We need exception handling for this.
     */

    String encoding
      = System.getProperty("file.encoding");
    String convertedFileName=null;
    try
    {
      // Same conversion as in rethrowError(); the two methods throw identical exceptions built
      // from the same fields.
      convertedFileName=new String(_srcFileName,encoding);
    }
    catch (UnsupportedEncodingException e)
    {
      if (Debug.isTracing())
      {
        Debug.println (id, " caught e=" + e); 
      }

      /*
       * Do other conversion, and then continue.
       */
      convertedFileName
        = new String(HexConversion.ByteArrayToCharArray(_srcFileName));
    }

    /*
     * Throw according to the error info.
     */

    Object[] args =
      new Object [] { new Integer(_srcFileLine),
                      convertedFileName
                    };

    if(Debug.isTracing())
    {
      Debug.println (id, " throwing RecordIORuntimeException()");
    }

    throw new RecordIORuntimeException
                  ( "com.ibm.recordio.os390nonvsam.MessageBundleForNonvsam",
                    "NativeException.internalError",
                    args
                  );
  } // throwInternalError()
} // class NativeException
