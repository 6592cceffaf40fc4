package com.ibm.recordio.driver;

import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IFileOutputRecordStream;
import com.ibm.recordio.IKeyedAccessRecordFile;
import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Makes a driver's record files and opens them. Each method returns null for a name or file the
 * driver does not handle, so that {@link Configuration} asks the next factory.
 */
public interface IFileFactory
{
  IRecordFile getRecordFile (String fileName);

  IRecordFile getRecordFile (String dirName, String fileName);

  /**
   * Throws IllegalArgumentException for a length or format the driver rejects.
   */
  IRecordFile getRecordFile (String fileName, int recordLength, String recordFormat)
    throws IllegalArgumentException;

  IRecordFile getRecordFile (String dirName, String fileName, int recordLength, String recordFormat)
    throws IllegalArgumentException;

  /**
   * Throws FileNotFoundException when the file cannot be opened for reading.
   */
  IFileInputRecordStream getFileInputRecordStream (IRecordFile recordFile)
    throws FileNotFoundException;

  /**
   * With append true, writing starts after the file's existing records.
   */
  IFileOutputRecordStream getFileOutputRecordStream (IRecordFile recordFile, boolean append)
    throws IOException;

  /**
   * An unsupported mode gives IllegalArgumentException.
   */
  IRandomAccessRecordFile getRandomAccessRecordFile (IRecordFile recordFile, String mode)
    throws IOException, IllegalArgumentException, SecurityException;

  IKeyedAccessRecordFile getKeyedAccessRecordFile (IRecordFile recordFile, String mode)
    throws IOException;
}
