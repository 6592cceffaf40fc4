package com.ibm.recordio;

import java.io.IOException;

/**
 * A record file name with its record length, record format and allocation attributes, as a driver
 * represents it; {@link RecordFile} hands out the configured driver's instance.
 */
public interface IRecordFile
{
   /**
    * RecordFile forwards each of these calls to a driver instance, so these signatures are the
    * driver contract.
    */
   boolean delete() throws SecurityException;
   boolean exists() throws SecurityException;
   boolean wasPdsMemberFound();
   /**
    * False covers both a missing member and a file that is not partitioned.
    */
   String getAbsolutePath();
   String getCanonicalPath() throws IOException;
   String getPath();
   String getName();
   String getParent();
   boolean renameTo(IRecordFile dest) throws SecurityException;
   long length();
   int getRecordLength();
   String getRecordFormat();
   String getDspType();
   void setDspType(String DspType);
   int getBlockSize();
   String getAllocationType();
   int getPrimaryAllocation();
   int getSecondaryAllocation();
   void setBlockSize(int BlockSize);
   void setAllocationType(String AllocationType);
   void setPrimaryAllocation(int PrimaryAllocation);
   void setSecondaryAllocation(int SecondaryAllocation);
   byte[] getDates() throws RecordIOException;
   /**
    * Reports failure as false rather than an exception; true only if the file was made.
    */
   boolean createFile();
   boolean createFileLike(IRecordFile modelFile);
   boolean canRead() throws SecurityException;
   boolean canWrite() throws SecurityException;
}
