package com.ibm.recordio;

import com.ibm.record.IRecord;

import java.io.IOException;

/**
 * Writes records to a record file in order, one record per write.
 */
public interface IFileOutputRecordStream
{
   /**
    * Each call is one record, so splitting a record across two calls makes two records.
    */
   void write(byte[] b) throws IOException;

   void write(byte[] b, int off, int len) throws IOException;

   void write(IRecord record) throws IOException;

   void flush() throws IOException;

   void close() throws IOException;
}
