package com.ibm.recordio;

import com.ibm.record.IRecord;

import java.io.IOException;

/**
 * Reads the records of a record file in order, one record per read.
 */
public interface IFileInputRecordStream
{
   /** Reads one record into b; returns the number of bytes copied or -1 at the end. */
   int read(byte[] b) throws IOException;

   /** Reads one record into b at off, at most len bytes; returns the bytes copied or -1 at the end. */
   int read(byte[] b, int off, int len) throws IOException;

   /** Reads one record into record; returns 1, or -1 at the end. */
   int read(IRecord record) throws IOException;

   /**
    * FileInputRecordStream.getInstanceOf hands this stream out and leaves closing it to the
    * caller.
    */
   void close() throws IOException;
}
