package com.ibm.recordio.unicode;

import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IFileOutputRecordStream;
import com.ibm.recordio.IKeyedAccessRecordFile;
import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.driver.IFileFactory;
import com.ibm.recordio.impl.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
<CODE>com.ibm.recordio.unicode.FileFactory</CODE> makes the record files of
the File I/O records driver and opens them with the stream or random access
class of their record format. Names in the z/OS data set notation (starting
with "//") and record files of other drivers are left to other factories.
*/
public class FileFactory implements IConstants, IFileFactory {

  private static final String CID = "com.ibm.recordio.unicode.FileFactory";

  /** Prefix of z/OS data set names, which the z/OS drivers handle. */
  private static final String DATA_SET_PREFIX = "//";

  /**
   * A null name counts as not local, so the factory methods return null for it instead of
   * throwing.
   */
  static boolean isLocal(String name) {
    return name != null && !name.startsWith(DATA_SET_PREFIX);
  }

  public IRecordFile getRecordFile(String fileName) {
    // The default length and format go through the same RecordFile range checks as any caller's
    // values.
    return getRecordFile(fileName, JRIO_DEFAULT_RECORD_LENGTH, JRIO_DEFAULT_RECORD_FORMAT);
  }

  public IRecordFile getRecordFile(String dirName, String fileName) {
    return getRecordFile(dirName, fileName, JRIO_DEFAULT_RECORD_LENGTH, JRIO_DEFAULT_RECORD_FORMAT);
  }

  public IRecordFile getRecordFile(String fileName, int recordLength, String recordFormat)
    throws IllegalArgumentException {
    // The RecordFile constructor throws IllegalArgumentException for a bad format or an
    // out-of-range length; a data set name gives null instead.
    if (!isLocal(fileName)) return null;
    return new RecordFile(new File(fileName), recordLength, recordFormat);
  }

  public IRecordFile getRecordFile(String dirName, String fileName, int recordLength,
                                   String recordFormat) throws IllegalArgumentException {
    // Only dirName is tested for the data set prefix; fileName is resolved under it.
    if (!isLocal(dirName)) return null;
    return new RecordFile(new File(dirName, fileName), recordLength, recordFormat);
  }

  public IFileInputRecordStream getFileInputRecordStream(IRecordFile recordFile)
    throws FileNotFoundException {
    // The id string is built only when tracing, so untraced calls skip the concatenation.
    String id = (Debug.isTracing() ? CID + ".getFileInputRecordStream(IRecordFile)" : null);
    if (Debug.isTracing()) Debug.entry(id, " recordFile=" + recordFile);
    // Record files of other drivers give null, so another driver's factory can open them.
    if (!(recordFile instanceof RecordFile)) return null;
    // RecordFile accepts only fixed or variable formats, so everything not variable here is fixed.
    if (RecordFile.isVariable(recordFile.getRecordFormat())) {
      return new VariableRecfmFileInputRecordStream(recordFile);
    }
    // Opens the file now; a missing file throws FileNotFoundException.
    return new FixedRecfmFileInputRecordStream(recordFile);
  }

  public IFileOutputRecordStream getFileOutputRecordStream(IRecordFile recordFile, boolean append)
    throws IOException {
    if (!(recordFile instanceof RecordFile)) return null;
    if (RecordFile.isVariable(recordFile.getRecordFormat())) {
      return new VariableRecfmFileOutputRecordStream(recordFile, append);
    }
    return new FixedRecfmFileOutputRecordStream(recordFile, append);
  }

  public IRandomAccessRecordFile getRandomAccessRecordFile(IRecordFile recordFile, String mode)
    throws IOException, IllegalArgumentException, SecurityException {
    if (!(recordFile instanceof RecordFile)) return null;
    if (RecordFile.isVariable(recordFile.getRecordFormat())) {
      return new VariableRecfmRandomAccessRecordFile(recordFile, mode);
    }
    return new FixedRecfmRandomAccessRecordFile(recordFile, mode);
  }

  /** Local files have no keys: null, so another driver may handle the file. */
  public IKeyedAccessRecordFile getKeyedAccessRecordFile(IRecordFile recordFile, String mode)
    throws IOException {
    return null;
  }

}
