package com.ibm.recordio.os390vsam;

import com.ibm.recordio.impl.Debug;
import com.ibm.recordio.os390nonvsam.DataSetName;

/**
 * This subclass provides the VSAM-specific constructor.
 */
public class RecordFile extends com.ibm.recordio.os390nonvsam.RecordFile
implements IConstants  
{
    private static final String CID = "com.ibm.recordio.os390vsam.RecordFile<$Revision: 1.3 $>";

   /**
    * Used internally and by subclasses.
    * @param absoluteFileName
    */
    RecordFile( String absoluteFileName )
    {
        // The superclass builds the names used later, such as _nativeName and _securityName;
        // nothing VSAM-specific is added beyond tracing.
        super( absoluteFileName );
        final String id = !Debug.isTracing() ? null : CID + ".<init>(String)";

        if( Debug.isTracing() ) Debug.println( id );
    }


   /**
    * This is the most typical constructor.
    * This represents a reference to a file within a directory.
    * For example, if dirName is "D:/foo/bar" and fileName is "baz",
    * then the file referenced will be D:/foo/bar/baz
    * @param dirName
    * @param fileName
    */
    RecordFile( String dirName, String fileName )
    {
       super( dirName, fileName );
       final String id = !Debug.isTracing() ? null : CID + ".<init>(String,String)";
       if( Debug.isTracing() ) Debug.println( id );
    }

    /**
     * Used internally and by subclasses.
     * @param absoluteFileName
     */
     protected RecordFile( String absoluteFileName, int recordLength, String recordFormat )
     throws IllegalArgumentException
     {
         // Record length and format are passed through unchanged; any IllegalArgumentException
         // comes from the superclass.
         super( absoluteFileName, recordLength, recordFormat );
         final String id = !Debug.isTracing() ? null : CID + ".<init>(String,int,String)";
         if( Debug.isTracing() ) Debug.println( id );
     }

 /**
  * This exists() method is unrefined for general use.
  * It doesn't make any attempt to test if a file is of the class associated with this object.
  * For example, if a VSAM KSDS file is passed to a SeqFile, this method will return true.
  * Think about it before you use it.
  */
  public final boolean exists()
  throws SecurityException
   {
       final String id = !Debug.isTracing() ? null : CID + ".exists()";
       if( Debug.isTracing() ) Debug.entry( id, " _nativeName=" + _nativeName );
       // The read check happens before any data set lookup, so a denied caller gets a
       // SecurityException rather than false.
       SecurityManager security = System.getSecurityManager();
       if( security != null )
       {
           security.checkRead( _securityName );
       }
       boolean result = false;
       // PDS member names are never looked up and report false here, except in scaffold mode.
       if( !DataSetName.isPdsMemberName( _nativeName ) )
       {
          // The result only says a data set by this name exists; it is not checked to be VSAM or
          // of this file's kind.
          result = DataSetName.exists( _nativeName, -4 );
       }
       if( Debug.isTracing() ) Debug.exit( id, " result=" + result );
// in scaffold mode the file is always reported as existing
if( Debug.isScaffold() ) result = true;
       return result;
   }
}
