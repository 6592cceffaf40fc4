package com.ibm.recordio.os390vsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;
import com.ibm.recordio.os390nonvsam.NativeSeqFile;

import java.io.IOException;

class KeyedFileReader extends KeyedFileBase
implements IConstants
{
    private static final String CID = "com.ibm.recordio.os390vsam.KeyedFileReader<$Revision: 1.3 $>";


    /**
    * Most users should
    * use the KeyedFile class to obtain a KeyedFileConnector.
    * <p>
    * The specified byte array is simply remembered but not modified.
    * The byte array must large enough to hold the longest record
    * that might possibly ever be passed to putRecord() and overwritten
    * with the longest record ever returned by getRecord().
    * 
    * @param connector
    * @param buffer
    * @param clusterToken
    * @param errorObject
    * @param recordLen
    */
   KeyedFileReader( Object connector
          , byte [] buffer
          , int clusterToken
          , com.ibm.recordio.os390nonvsam.NativeException errorObject
          , int recordLen
           )
   {
       super( connector
             , buffer
             , clusterToken
             , errorObject
             , recordLen
              );
   }


   /**
    * Read the next record in the file.
    * The record is returned as a Java byte array.
    * 
    * @param indexFile the index file to read through
    * @param bytes The Java byte array to put the record into.
    * 
    * @throws DuplicateKeyException 
    * @throws KeyNotFoundException 
    * @throws MissingPriorReadException 
    * @throws IOException 
    *
    * @return The actual number of bytes copied to 'bytes', or -1 if the file is at
    * end-of-file
    */
   public int read 
     ( IRecordFile indexFile
     , byte[] bytes
      ) throws IOException
   {
      final String id = !Debug.isTracing() ? null : CID + ".read(byte[])";
      if( Debug.isTracing() ) Debug.entry( id );

      // The index file is opened or looked up for reading here, so the read goes through that
      // index rather than the base cluster.
      int indexFileToken = _connector.getIndexFileToken( indexFile, "r" );
      int rc = 0;

      try
      {
         rc = 
            NativeSeqFile.readNext
                  ( _buffer
                    , indexFileToken
                    , _errorObject.getErrorCheckerToken()
                    , _errorObject
                    , Debug.isTracing()
                     );
         // Any return other than -1 is the full native record length, which may exceed 'bytes';
         // only the first bytes.length bytes are copied, so a short caller array silently
         // truncates the record.
         if( rc != -1 )
         {
            // Example: a 120-byte record read into an 80-byte array copies 80 bytes and returns
            // 80, not 120.
            int minBytesToCopy = rc < bytes.length ? rc : bytes.length;
            System.arraycopy( _buffer, 0, bytes, 0, minBytesToCopy );
            rc = minBytesToCopy;   // return the number of bytes copied
         }
      }
      catch( com.ibm.recordio.os390nonvsam.NativeException ne )
      {
         // Native failures are mapped to the matching Java exception; rc keeps its earlier value
         // only if rethrow returns without throwing.
         ne.rethrow();
      }
      if( Debug.isTracing() ) Debug.exit( id, " rc=" + rc );
      return rc;
   }


   /**
    * Read a record from the file.
    * @param indexFile the index file to read through
    * @param record
    * 
    * @throws DuplicateKeyException 
    * @throws KeyNotFoundException 
    * @throws MissingPriorReadException 
    * @throws IOException 
    *
    * @return The actual number of bytes copied, or -1 if the file is at
    * end-of-file
    */
    public int read 
    ( IRecordFile   indexFile
    , IRecord       record
     ) throws IOException
    {
       final String id = !Debug.isTracing() ? null : CID + ".read(Record)";
       if( Debug.isTracing() ) Debug.entry( id );

       // A fresh buffer of the record length is handed to the record even at end of file, so on -1
       // the record receives an array of that length that was never filled.
       byte[] bytes = new byte[ _recordLen ];
       int rc = read( indexFile, bytes );
       record.setBytes( bytes );
       if( Debug.isTracing() ) Debug.exit( id, " rc=" + rc );
       return rc;
    }
}
