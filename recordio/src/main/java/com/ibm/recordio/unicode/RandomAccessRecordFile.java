package com.ibm.recordio.unicode;

import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
<CODE>com.ibm.recordio.unicode.RandomAccessRecordFile</CODE> is the base of
the random access record files of the File I/O records driver: the file
open in mode "r" or "rw", a buffer of one record and a buffer of one record
descriptor word.
*/
public abstract class RandomAccessRecordFile implements IConstants, IRandomAccessRecordFile {

  protected final IRecordFile _recordFile;
  protected final int _logicalRecordLength;
  protected final RandomAccessFile _raf;
  protected final byte[] _buffer;
  protected final byte[] _header = new byte[RecordFile.RDW_SIZE];

  /**
   @throws IllegalArgumentException if mode is neither JRIO_READ_MODE nor
           JRIO_READ_WRITE_MODE
  */
  protected RandomAccessRecordFile(IRecordFile recordFile, String mode)
    throws IOException, IllegalArgumentException, SecurityException {
    if (!JRIO_READ_MODE.equals(mode) && !JRIO_READ_WRITE_MODE.equals(mode)) {
      throw new IllegalArgumentException("mode=" + mode);
    }
    _recordFile = recordFile;
    _logicalRecordLength = recordFile.getRecordLength();
    _buffer = new byte[_logicalRecordLength];
    _raf = new RandomAccessFile(recordFile.getAbsolutePath(), mode);
  }

  public final int getRecordLength() {
    return _logicalRecordLength;
  }

  public final String getRecordFormat() {
    return _recordFile.getRecordFormat();
  }

  public final void close() throws IOException {
    _raf.close();
  }
}
