package com.ibm.recordio.os390nonvsam;

import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IFileOutputRecordStream;
import com.ibm.recordio.IKeyedAccessRecordFile;
import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.driver.IFileFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
<CODE>com.ibm.recordio.os390nonvsam.FileFactory</CODE> makes the record files
of the z/OS non-VSAM driver (sequential data sets and PDS members, named
"//A.B" and "//A.B(MEMBER)") and opens them with the stream or random access
class of their record format. Other names and record files of other drivers
are left to other factories.
*/
public class FileFactory implements IConstants, IFileFactory {

  /**
   * Null is rejected here, so every getRecordFile form returns null for a null name instead of
   * throwing.
   */
  static boolean isDataSetName(String name) {
    return name != null && name.startsWith(OS390_PREFIX);
  }

  public IRecordFile getRecordFile(String fileName) {
    if (!isDataSetName(fileName)) return null;
    return new RecordFile(fileName);
  }

  /**
   * Only the directory name decides whether this factory applies; fileName is passed on to
   * RecordFile without a check here.
   */
  public IRecordFile getRecordFile(String dirName, String fileName) {
    if (!isDataSetName(dirName)) return null;
    return new RecordFile(dirName, fileName);
  }

  public IRecordFile getRecordFile(String fileName, int recordLength, String recordFormat)
    throws IllegalArgumentException {
    if (!isDataSetName(fileName)) return null;
    return new RecordFile(fileName, recordLength, recordFormat);
  }

  public IRecordFile getRecordFile(String dirName, String fileName, int recordLength,
                                   String recordFormat) throws IllegalArgumentException {
    if (!isDataSetName(dirName)) return null;
    return new RecordFile(dirName, fileName, recordLength, recordFormat);
  }

  /**
   * Only RecordFile objects of this driver are opened, and anything else gives null so another
   * factory can take it. Every record format other than JRIO_FIXED_MODE, including null, gets the
   * variable format class.
   */
  public IFileInputRecordStream getFileInputRecordStream(IRecordFile recordFile)
    throws FileNotFoundException {
    if (!(recordFile instanceof RecordFile)) return null;
    if (JRIO_FIXED_MODE.equals(recordFile.getRecordFormat())) {
      return new FixedRecfmFileInputRecordStream(recordFile);
    }
    return new VariableRecfmFileInputRecordStream(recordFile);
  }

  /**
   * Same dispatch as the input stream, with append passed on unchanged.
   */
  public IFileOutputRecordStream getFileOutputRecordStream(IRecordFile recordFile, boolean append)
    throws IOException {
    if (!(recordFile instanceof RecordFile)) return null;
    if (JRIO_FIXED_MODE.equals(recordFile.getRecordFormat())) {
      return new FixedRecfmFileOutputRecordStream(recordFile, append);
    }
    return new VariableRecfmFileOutputRecordStream(recordFile, append);
  }

  /**
   * Same dispatch again, with mode passed on unchanged to the chosen class.
   */
  public IRandomAccessRecordFile getRandomAccessRecordFile(IRecordFile recordFile, String mode)
    throws IOException, IllegalArgumentException, SecurityException {
    if (!(recordFile instanceof RecordFile)) return null;
    if (JRIO_FIXED_MODE.equals(recordFile.getRecordFormat())) {
      return new FixedRecfmRandomAccessRecordFile(recordFile, mode);
    }
    return new VariableRecfmRandomAccessRecordFile(recordFile, mode);
  }

  /** Non-VSAM data sets have no keys: null, so the keyed file factory handles the file. */
  public IKeyedAccessRecordFile getKeyedAccessRecordFile(IRecordFile recordFile, String mode)
    throws IOException {
    return null;
  }
}
