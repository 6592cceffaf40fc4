package com.ibm.recordio.os390vsam;

import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IFileOutputRecordStream;
import com.ibm.recordio.IKeyedAccessRecordFile;
import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.driver.IFileFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
<CODE>com.ibm.recordio.os390vsam.FileFactory</CODE> makes the record files of
existing keyed (VSAM) clusters, named "//A.B", and opens them for keyed access.
A cluster is defined with its attributes, so names given with a record length
and format, names that are no cluster, and the streams are left to other
factories.
*/
public class FileFactory implements IConstants, IFileFactory {

  /**
   * A name that is not an existing cluster yields null, so that it is left to another factory.
   */
  private static IRecordFile cluster(RecordFile file) {
    return file.exists() ? file : null;
  }

  public IRecordFile getRecordFile(String fileName) {
    // Only names beginning with "//" are taken here; null and any other name give null.
    if (fileName == null || !fileName.startsWith("//")) return null;
    return cluster(new RecordFile(fileName));
  }

  public IRecordFile getRecordFile(String dirName, String fileName) {
    // Only the directory name is checked for "//"; the file name is passed on as given.
    if (dirName == null || !dirName.startsWith("//")) return null;
    return cluster(new RecordFile(dirName, fileName));
  }

  /**
   * Names with a record length and format always give null here.
   */
  public IRecordFile getRecordFile(String fileName, int recordLength, String recordFormat) {
    return null;
  }

  public IRecordFile getRecordFile(String dirName, String fileName, int recordLength, String recordFormat) {
    return null;
  }

  public IFileInputRecordStream getFileInputRecordStream(IRecordFile recordFile)
    throws FileNotFoundException {
    return null;
  }

  public IFileOutputRecordStream getFileOutputRecordStream(IRecordFile recordFile, boolean append) {
    return null;
  }

  public IRandomAccessRecordFile getRandomAccessRecordFile(IRecordFile recordFile, String mode) {
    return null;
  }

  public IKeyedAccessRecordFile getKeyedAccessRecordFile(IRecordFile recordFile, String mode)
    throws IOException {
    if (!(recordFile instanceof RecordFile)) return null;
    return new KeyedFile(recordFile, mode);
  }
}
