/*
 * Lists the operations on a directory: existence, name and path forms, rename and delete, and
 * listing names (all, filtered, or as a two-dimensional byte array). It also covers dates as
 * bytes, creation (plain or modeled on another directory) and access checks. Block size, directory
 * block count, allocation type and primary and secondary allocation each have a getter and a
 * setter.
 */
package com.ibm.recordio;

import java.io.IOException;

/**
 * A directory of record files, as a driver represents it; {@link Directory} hands out the
 * configured driver's instance.
 */
public interface IDirectory
{
   boolean delete();
   boolean exists() throws SecurityException;
   String getAbsolutePath();
   String getCanonicalPath() throws IOException;
   String getName();
   String getPath();
   boolean renameTo(IDirectory dest) throws SecurityException;
   String getParent();
   String[] list();
   byte[][] listDetailed();
   String[] list(INameArrayFilter filter);
   byte[] getDates() throws RecordIOException;
   boolean mkdir();
   boolean mkdirLike(IDirectory modelDirectory);
   boolean canRead() throws SecurityException;
   boolean canWrite() throws SecurityException;
   int getBlockSize();
   int getDirectoryBlocks();
   String getAllocationType();
   int getPrimaryAllocation();
   int getSecondaryAllocation();
   void setBlockSize(int BlockSize);
   void setDirectoryBlocks(int DirectoryBlocks);
   void setAllocationType(String AllocationType);
   void setPrimaryAllocation(int PrimaryAllocation);
   void setSecondaryAllocation(int SecondaryAllocation);
}
