package com.ibm.recordio.unicode;

import com.ibm.recordio.IFileOutputRecordStream;
import com.ibm.recordio.IRecordFile;

import java.io.FileOutputStream;
import java.io.IOException;

/**
<CODE>com.ibm.recordio.unicode.FileOutputRecordStream</CODE> is the base of
the output record streams of the File I/O records driver: the open file and
a buffer of one record.
*/
public abstract class FileOutputRecordStream implements IConstants, IFileOutputRecordStream {

  protected final IRecordFile _recordFile;
  protected final int _logicalRecordLength;
  protected final FileOutputStream _fos;
  protected final byte[] _buffer;

  FileOutputRecordStream(IRecordFile recordFile, boolean append) throws IOException {
    _recordFile = recordFile;
    _logicalRecordLength = recordFile.getRecordLength();
    _buffer = new byte[_logicalRecordLength];
    _fos = new FileOutputStream(recordFile.getAbsolutePath(), append);
  }

  public final void flush() throws IOException {
    _fos.flush();
  }

  public final void close() throws IOException {
    _fos.close();
  }
}
