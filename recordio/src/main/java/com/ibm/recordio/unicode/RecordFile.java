package com.ibm.recordio.unicode;

import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.RecordIOException;
import com.ibm.recordio.impl.Debug;

import java.io.File;
import java.io.IOException;

/**
<CODE>com.ibm.recordio.unicode.RecordFile</CODE> implements an
<CODE>IRecordFile</CODE> for the File I/O records driver: a local file of
records of one format. A fixed (FB) file holds records of exactly the record
length one after another; a variable (VB) file holds each record behind a
4-byte record descriptor word (RDW): the record size including the RDW as
two big-endian bytes, then two zero bytes.
*/
public class RecordFile implements IConstants, IRecordFile {

  private static final String CID = "com.ibm.recordio.unicode.RecordFile";

  /** Size of the record descriptor word of a variable record. */
  static final int RDW_SIZE = 4;

  private final File _file;
  private final int _recordLength;
  private final String _recordFormat;
  private String _dspType = JRIO_DEFAULT_DSP_TYPE;
  private int _blockSize = JRIO_DEFAULT_AVERAGE_BLOCK_SIZE;
  private String _allocationType = JRIO_DEFAULT_ALLOC_TYPE;
  private int _primaryAllocation = JRIO_DEFAULT_PRIM_ALLOC_SIZE;
  private int _secondaryAllocation = JRIO_DEFAULT_SEC_ALLOC_SIZE;

  /**
   @param file the local file
   @param recordLength the record length (the maximum for variable records)
   @param recordFormat JRIO_FIXED_MODE, or JRIO_VARIABLE_MODE / JRIO_VARIABLE_SPAN_MODE
   @throws IllegalArgumentException if the format is none of these, or the
           length is outside the range of the format
  */
  RecordFile(File file, int recordLength, String recordFormat)
    throws IllegalArgumentException {
    String id = (Debug.isTracing() ? CID + ".<init>(File,int,String)" : null);
    if (Debug.isTracing())
      Debug.entry(id, " file=" + file + " recordLength=" + recordLength
                  + " recordFormat=" + recordFormat);
    if (JRIO_FIXED_MODE.equals(recordFormat)) {
      checkLength(recordLength, JRIO_MIN_FB_RECORD_LENGTH, JRIO_MAX_FB_RECORD_LENGTH);
    } else if (isVariable(recordFormat)) {
      checkLength(recordLength, JRIO_MIN_VB_RECORD_LENGTH, JRIO_MAX_VB_RECORD_LENGTH);
    } else {
      throw new IllegalArgumentException("recordFormat=" + recordFormat);
    }
    _file = file;
    _recordLength = recordLength;
    _recordFormat = recordFormat;
    if (Debug.isTracing()) Debug.exit(id);
  }

  private static void checkLength(int recordLength, int min, int max) {
    if (recordLength < min || recordLength > max) {
      throw new IllegalArgumentException("recordLength=" + recordLength);
    }
  }

  static boolean isVariable(String recordFormat) {
    return JRIO_VARIABLE_MODE.equals(recordFormat)
      || JRIO_VARIABLE_SPAN_MODE.equals(recordFormat);
  }

  File getFile() {
    return _file;
  }

  public boolean delete() throws SecurityException {
    return _file.delete();
  }

  public boolean equals(Object obj) {
    return (obj instanceof IRecordFile)
      && ((IRecordFile) obj).getAbsolutePath().equals(getAbsolutePath());
  }

  /** True if the file exists and is not a directory. */
  public boolean exists() throws SecurityException {
    return _file.isFile();
  }

  /** Local files have no partitioned data set members: false. */
  public boolean wasPdsMemberFound() {
    return false;
  }

  public String getAbsolutePath() {
    return _file.getAbsolutePath();
  }

  public String getCanonicalPath() throws IOException {
    return _file.getCanonicalPath();
  }

  public String getPath() {
    return _file.getPath();
  }

  public String getName() {
    return _file.getName();
  }

  public String getParent() {
    return _file.getParent();
  }

  public int hashCode() {
    return getAbsolutePath().hashCode();
  }

  public boolean renameTo(IRecordFile dest) throws SecurityException {
    return _file.renameTo(new File(dest.getAbsolutePath()));
  }

  public String toString() {
    return _file.toString();
  }

  public long length() {
    return _file.length();
  }

  public int getRecordLength() {
    return _recordLength;
  }

  public String getRecordFormat() {
    return _recordFormat;
  }

  public String getDspType() {
    return _dspType;
  }

  public void setDspType(String dspType) {
    _dspType = dspType;
  }

  // Local files are not allocated in blocks: the allocation values are only kept.
  public int getBlockSize() {
    return _blockSize;
  }

  public String getAllocationType() {
    return _allocationType;
  }

  public int getPrimaryAllocation() {
    return _primaryAllocation;
  }

  public int getSecondaryAllocation() {
    return _secondaryAllocation;
  }

  public void setBlockSize(int blockSize) {
    _blockSize = blockSize;
  }

  public void setAllocationType(String allocationType) {
    _allocationType = allocationType;
  }

  public void setPrimaryAllocation(int primaryAllocation) {
    _primaryAllocation = primaryAllocation;
  }

  public void setSecondaryAllocation(int secondaryAllocation) {
    _secondaryAllocation = secondaryAllocation;
  }

  /** Like the driver's directories, this driver returns 32 zero bytes. */
  public byte[] getDates() throws RecordIOException {
    return new byte[32];
  }

  /** Creates the file, empty, if it does not exist yet. */
  public boolean createFile() {
    try {
      return _file.createNewFile();
    } catch (IOException e) {
      return false;
    }
  }

  /** Creates the file; other than the name nothing is taken from the model. */
  public boolean createFileLike(IRecordFile modelFile) {
    return createFile();
  }

  public boolean canRead() throws SecurityException {
    return _file.canRead();
  }

  public boolean canWrite() throws SecurityException {
    return _file.canWrite();
  }

  // STATIC UTILITY METHODS

  /**
   Copies a record's bytes into the caller's buffer, at most the shorter of
   the record length and the caller's length.
  */
  static final void copyRecordBytes(byte[] recordBytes, int recordOffset, int recordLength,
                                    byte[] callerBytes, int callerOffset, int callerLength) {
    int maxLenToCopy = (callerLength < recordLength) ? callerLength : recordLength;
    System.arraycopy(recordBytes, recordOffset, callerBytes, callerOffset, maxLenToCopy);
  }

  /** The data size given by a record descriptor word. */
  static final int getDataSize(byte[] header) {
    int size = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
    return size - RDW_SIZE;
  }

  /**
   Checks that a whole record was read.
   @throws IOException if fewer bytes than the descriptor word gives were read
  */
  static final void checkConsistency(int recordLength, int bytesRead) throws IOException {
    if (recordLength > 0 && bytesRead != recordLength) {
      throw new IOException("truncated record: expected " + recordLength
                            + " bytes, read " + bytesRead);
    }
  }

  /** A variable record: the descriptor word, then length bytes of data from offset. */
  static final byte[] initBytes(int length, int offset, byte[] bytes) {
    byte[] recordBytes = new byte[RDW_SIZE + length];
    int size = RDW_SIZE + length;
    recordBytes[0] = (byte) (size >> 8);
    recordBytes[1] = (byte) size;
    System.arraycopy(bytes, offset, recordBytes, RDW_SIZE, length);
    return recordBytes;
  }

  /** The 8 bytes of a long, most significant first. */
  static final byte[] extractBytesFromLong(long value) {
    byte[] bytes = new byte[8];
    for (int i = 7; i >= 0; i--) {
      bytes[i] = (byte) value;
      value >>>= 8;
    }
    return bytes;
  }
}
