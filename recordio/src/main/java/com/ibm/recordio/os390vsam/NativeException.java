package com.ibm.recordio.os390vsam;

import com.ibm.recordio.DuplicateKeyException;
import com.ibm.recordio.IllegalKeyChangeException;
import com.ibm.recordio.KeyNotFoundException;
import com.ibm.recordio.MissingPriorReadException;
import com.ibm.recordio.impl.Debug;
import com.ibm.recordio.impl.HexConversion;
import com.ibm.recordio.os390nonvsam.INativeException;
import com.ibm.recordio.os390nonvsam.NativeSeqFile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * This is the single Exception type used by all native methods.
 */
public class NativeException
extends com.ibm.recordio.os390nonvsam.NativeException
implements IConstants
   , INativeException
{
   private static final String CID = "com.ibm.recordio.os390vsam.NativeException<$Revision: 1.3 $>";

   private static final int MAX_INSERT = 4;

   // AMRC return codes
   private int _amrcCodeFeedbackFdbk = 0;
   private int _amrcCodeFeedbackRc   = 0;
   private int _amrcLastOp           = 0;
   private int _amrcRba              = 0;

   // last operation codes
   private static final int VSAM_LAST_OP_GET    = 114;
   private static final int VSAM_LAST_OP_PUT    = 115;
   private static final int VSAM_LAST_OP_POINT  = 116;
   private static final int VSAM_LAST_OP_ERASE  = 117;

   private static final int VSAM_OP_FAILED = 8; // RPL_RTNCD_ERROR_REQ =   (4*"08"x); /* request error, RPL token may be bad */

   // all of the following begin with VSAM_OP_FAILED
   private static final int VSAM_DUPLICATE_KEY = 8; // RPL_FDB2_DUP_KEY_RCD = /* caused duplicate rcd, RPL key value is prime key */
   private static final int VSAM_ILLEGAL_KEY_CHG = 96; // RPL_FDB2_ILLEGAL_KEY_CHG = /* illegal key change after update */
   private static final int VSAM_KEY_NOT_FOUND = 16; // RPL_FDB2_NO_MATCHINGKEYRCD = /* no record has a matching key */
   private static final int VSAM_MISSING_READ = 76;
   private static int c_VSAM_ERR_CHK_TOKEN = 0;

   static
   {
      classinit();
   }

   private static final void classinit()
   {
      // initialize static variables for the error checker
      c_VSAM_ERR_CHK_TOKEN = NativeKeyFile.getErrChkToken( Debug.isTracing() );
   }


   /**
    * Return the error checker token to use.
    * This token must be passed to every method call that might throw this exception.
    * 
    * @return
    */
   public int getErrorCheckerToken()
   {
      return c_VSAM_ERR_CHK_TOKEN;
   }


   /**
    * Only for use with AMRC information.
    * @return
    */
   public int [] getAmrc()
   {
      // The order is fixed: feedback code, return code, last operation, RBA; callers index by
      // position.
      int [] amrc = new int[4];
      amrc[0] = _amrcCodeFeedbackFdbk;
      amrc[1] = _amrcCodeFeedbackRc;
      amrc[2] = _amrcLastOp;
      amrc[3] = _amrcRba;
      return amrc;
   }


   void setAmrc
      ( int fdbk
      , int rc
      , int lastOp
      , int rba
       )
   {
      _amrcCodeFeedbackFdbk = fdbk;
      _amrcCodeFeedbackRc   = rc;
      _amrcLastOp           = lastOp;
      _amrcRba              = rba;
   }


   /**
    * Throw the Java exception that matches the native error.
    * @throws DuplicateKeyException 
    * @throws KeyNotFoundException 
    * @throws MissingPriorReadException 
    * @throws IOException 
    */
   public void rethrow()
   throws DuplicateKeyException
      , IOException
   {
      final String id = !Debug.isTracing() ? null : CID + ".rethrow()";

      if( Debug.isTracing() ) Debug.entry(id
         , " _errNo=" + _errNo
         + " _errNo2=" + _errNo2
         + " _exception=" + _exception
       );

      if( Debug.isTracing() ) Debug.println( id
         , " _amrcCodeFeedbackRc=" + _amrcCodeFeedbackRc
         + " _amrcCodeFeedbackFdbk=" + _amrcCodeFeedbackFdbk
         + " _amrcRba=" + _amrcRba
         + " _amrcLastOp=" + _amrcLastOp
       );

      // An internal error takes precedence over every AMRC mapping below.
      if( _internalError )
      {
         if( Debug.isTracing() ) Debug.println( id
            , " _internalError=" + _internalError
            + " _srcFileLine=" + _srcFileLine
            + " _srcFileName=" + _srcFileName
          );
         throwInternalError();  // convenience method from NativeException
      }
      // Keyed conditions are recognised only when the feedback return code is 8; the same feedback
      // value under another return code falls through to the generic IOException.
      if( _amrcCodeFeedbackRc == VSAM_OP_FAILED
            && _amrcCodeFeedbackFdbk == VSAM_DUPLICATE_KEY )
      {
         if( Debug.isTracing() ) Debug.println( id, " throwing DuplicateKeyException()" );
         throw new DuplicateKeyException();
      }
      else if( _amrcCodeFeedbackRc == VSAM_OP_FAILED
            && _amrcCodeFeedbackFdbk == VSAM_ILLEGAL_KEY_CHG )
      {
         if( Debug.isTracing() ) Debug.println( id, " throwing IllegalKeyChangeException()" );
         throw new IllegalKeyChangeException();
      }
      else if( _amrcCodeFeedbackRc == VSAM_OP_FAILED
            && _amrcCodeFeedbackFdbk == VSAM_KEY_NOT_FOUND )
      {
         if( Debug.isTracing() ) Debug.println( id, " throwing KeyNotFoundException()" );
         throw new KeyNotFoundException();
      }
      else if( _errNo == VSAM_MISSING_READ )
      {
         if( Debug.isTracing() ) Debug.println( id, " throwing MissingPriorReadException()" );
         throw new MissingPriorReadException();
      }
      else
      {
         /*
          * Add the 4 bytes from _amrcCodeFeedbackRc,
          * the 4 bytes from _amrcCodeFeedbackFdbk,
          * the 4 bytes from _amrcRba,
          * and the 4 bytes from _amrcLastOp
          * as textual representations to the returned message.
          */
         byte[] nativeStrError = NativeSeqFile.strError( _errNo );

         // The native message bytes are converted through HexConversion rather than a charset,
         // giving the untranslated form referred to below.
         String unicodeStrError = new String(HexConversion.ByteArrayToCharArray( nativeStrError ));

         // Padding with eight zeros and keeping the last four characters yields a fixed four-digit
         // hex field; for example 8 gives "0008", but 0x12345 shows only "2345", so the decimal
         // value follows for the full number.
         String hexRc   = "00000000" + Integer.toHexString( _amrcCodeFeedbackRc ).toUpperCase();
         String hexRsn  = "00000000" + Integer.toHexString( _amrcCodeFeedbackFdbk ).toUpperCase();
         String hexRba  = "00000000" + Integer.toHexString( _amrcRba ).toUpperCase();
         String hexLastOp  = "00000000" + Integer.toHexString( _amrcLastOp ).toUpperCase();

         String message =
               // untranslated represenation of the translated offical NLS message
               new StringBuffer( unicodeStrError )
               // _amrcCodeFeedbackRc as hex
               .append( "; _amrcCodeFeedbackRc= X'" )
               .append( hexRc.substring( hexRc.length()-4 ) )
               .append( "' (" )
               // _amrcCodeFeedbackRc as decimal
               .append( _amrcCodeFeedbackRc )
               // _amrcCodeFeedbackFdbk as hex
               .append( "), _amrcCodeFeedbackFdbk= X'")
               .append( hexRsn.substring( hexRsn.length()-4 ) )
               .append( "' (" )
               // _amrcCodeFeedbackFdbk as decimal
               .append( _amrcCodeFeedbackFdbk )
               // _amrcRba as hex
               .append( "), _amrcRba= X'")
               .append( hexRba.substring( hexRba.length()-4 ) )
               .append( "' (" )
               // _amrcRba as decimal
               .append( _amrcRba )
               // _amrcLastOp as hex
               .append( "), _amrcLastOp= X'")
               .append( hexLastOp.substring( hexLastOp.length()-4 ) )
               .append( "' (" )
               // _amrcLastOp as decimal
               .append( _amrcLastOp )
               .append( ")" )
               .toString();

         // Every failure not mapped above ends here as an IOException carrying the errno text plus
         // all four AMRC values.
         throwIoExWithUntranslatedMessage( message );
      }
   }



    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
       String hexErrno   = "00000000" + Integer.toHexString( _errNo ).toUpperCase();
       String hexErrno2  = "00000000" + Integer.toHexString( _errNo2 ).toUpperCase();
       String hexRc   = "00000000" + Integer.toHexString( _amrcCodeFeedbackRc ).toUpperCase();
       String hexRsn  = "00000000" + Integer.toHexString( _amrcCodeFeedbackFdbk ).toUpperCase();
       String hexRba  = "00000000" + Integer.toHexString( _amrcRba ).toUpperCase();
       String hexLastOp  = "00000000" + Integer.toHexString( _amrcLastOp ).toUpperCase();
       String encoding = System.getProperty( "file.encoding" );
       // If the platform encoding is not supported, rtmsg stays null and the message shows "null"
       // after the "=".
       String rtmsg = null;
       try
       {
          // Both a decoded form in the default file encoding and the HexConversion form appear, so
          // the message is readable either way.
          rtmsg = new String( NativeSeqFile.strError( _errNo ), encoding );
       }
       catch( UnsupportedEncodingException e )
       {
          if( Debug.isTracing() ) Debug.println( " caught e=" + e );
       }

       String message =
            // untranslated represenation of the translated offical NLS message
            new StringBuffer( new String(HexConversion.ByteArrayToCharArray( NativeSeqFile.strError( _errNo ))) )
            .append( " = " )
            .append( rtmsg )
            .append( "; _exception=" )
            .append( _exception )
            .append( "; _internalError=" )
            .append( _internalError )
            .append( "; _srcFileLine=" )
            .append( _srcFileLine )
            .append( "; _srcFileName=" )
            .append( _srcFileName )
            // _errNo as hex
            .append( "; _errNo= X'" )
            .append( hexErrno.substring( hexErrno.length()-4 ) )
            .append( "' (" )
            // _errNo as decimal
            .append( _errNo )
            // _errNo2 as hex
            .append( "), _errNo2= X'")
            .append( hexErrno2.substring( hexErrno2.length() - 4 ) )
            .append( "' (" )
            // _errNo2 as decimal
            .append( _errNo2 )
            // _amrcCodeFeedbackRc as hex
            .append( "), _amrcCodeFeedbackRc= X'" )
            .append( hexRc.substring( hexRc.length()-4 ) )
            .append( "' (" )
            // _amrcCodeFeedbackRc as decimal
            .append( _amrcCodeFeedbackRc )
            // _amrcCodeFeedbackFdbk as hex
            .append( "), _amrcCodeFeedbackFdbk= X'")
            .append( hexRsn.substring( hexRsn.length()-4 ) )
            .append( "' (" )
            // _amrcCodeFeedbackFdbk as decimal
            .append( _amrcCodeFeedbackFdbk )
            // _amrcRba as hex
            .append( "), _amrcRba= X'")
            .append( hexRba.substring( hexRba.length()-4 ) )
            .append( "' (" )
            // _amrcRba as decimal
            .append( _amrcRba )
            // _amrcLastOp as hex
            .append( "), _amrcLastOp= X'")
            .append( hexLastOp.substring( hexLastOp.length()-4 ) )
            .append( "' (" )
            // _amrcLastOp as decimal
            .append( _amrcLastOp )
            .append( ")" )
            .toString();

            return message;
    }
}
