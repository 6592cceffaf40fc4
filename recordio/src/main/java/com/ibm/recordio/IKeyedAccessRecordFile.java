package com.ibm.recordio;

import com.ibm.record.IRecord;

import java.io.IOException;

/**
 * A record file whose records are reached by key, through an index file (the keyed file itself, or
 * an index over it): positioned by key or at either end, then read forward; records are written
 * in key order, and the record last read is updated or deleted.
 */
public interface IKeyedAccessRecordFile
{
   int read(IRecordFile indexFile, byte[] bytes) throws IOException;

   int read(IRecordFile indexFile, IRecord record) throws IOException;

   /**
    * No index file is taken; DuplicateKeyException is the keyed-access error for a key already
    * present.
    */
   void write(byte[] bytes) throws IOException;

   void write(IRecord record) throws IOException;

   /**
    * Acts on the record last read through indexFile; without such a read,
    * MissingPriorReadException applies.
    */
   boolean deleteRecord(IRecordFile indexFile) throws IOException;

   /**
    * An update must keep the record's key; IllegalKeyChangeException reports a changed one.
    */
   void update(IRecordFile indexFile, byte[] bytes) throws IOException;

   void update(IRecordFile indexFile, IRecord record) throws IOException;

   void positionFirst(IRecordFile indexFile) throws IOException;

   void positionLast(IRecordFile indexFile) throws IOException;

   void positionForward(IRecordFile indexFile, IKey key) throws IOException;

   void positionForwardGE(IRecordFile indexFile, IKey key) throws IOException;

   void close() throws IOException;
}
