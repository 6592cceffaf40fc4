package com.ibm.recordio;

import com.ibm.record.IRecord;

import java.io.IOException;

/**
 * Reads and writes the records of a record file at a cursor that can be moved to any record.
 */
public interface IRandomAccessRecordFile
{
   /**
    * Position methods and seek only move the cursor; read and write then act at it.
    */
   void positionFirst() throws IOException;

   void positionLast() throws IOException;

   void positionNext() throws IOException;

   void positionPrevious() throws IOException;

   /** Moves the cursor to the record with this number (the first record is 0). */
   void seek(long recordNumber) throws IOException;

   int read(byte[] b) throws IOException;

   int read(byte[] b, int off, int len) throws IOException;

   int read(IRecord record) throws IOException;

   /**
    * Writes go at the cursor, so position or seek first to choose the record.
    */
   void write(byte[] b) throws IOException;

   void write(byte[] b, int off, int len) throws IOException;

   void write(IRecord record) throws IOException, IllegalArgumentException;

   int getRecordLength();

   String getRecordFormat();

   void close() throws IOException;
}
