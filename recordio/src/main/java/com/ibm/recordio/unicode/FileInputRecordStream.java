package com.ibm.recordio.unicode;

import com.ibm.record.IRecord;
import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IRecordFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
<CODE>com.ibm.recordio.unicode.FileInputRecordStream</CODE> is the base of
the input record streams of the File I/O records driver: the open file,
a buffer of one record and a buffer of one record descriptor word.
*/
public abstract class FileInputRecordStream implements IConstants, IFileInputRecordStream {

  protected final IRecordFile _recordFile;
  protected final int _logicalRecordLength;
  protected final FileInputStream _fis;
  protected final byte[] _buffer;
  protected final byte[] _header = new byte[RecordFile.RDW_SIZE];

  FileInputRecordStream(IRecordFile recordFile) throws FileNotFoundException {
    _recordFile = recordFile;
    _logicalRecordLength = recordFile.getRecordLength();
    _buffer = new byte[_logicalRecordLength];
    _fis = new FileInputStream(recordFile.getAbsolutePath());
  }

  public abstract int read(byte[] b) throws IOException;

  public abstract int read(byte[] b, int off, int len) throws IOException;

  public abstract int read(IRecord record) throws IOException;

  public final void close() throws IOException {
    _fis.close();
  }
}
