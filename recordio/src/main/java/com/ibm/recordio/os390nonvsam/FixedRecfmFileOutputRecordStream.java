package com.ibm.recordio.os390nonvsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.IFileOutputRecordStream;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
 * Collects fixed-length records in _buffer and writes them out as one block once it holds
 * _logicalBlockSize / _logicalRecordLength records.
 */
public class FixedRecfmFileOutputRecordStream extends FileOutputRecordStream
    implements
      IConstants,
      IFileOutputRecordStream
{

  private final static String CID = "com.ibm.recordio.os390nonvsam."
      + "FixedRecfmFileOutputRecordStream<$Revision: 1.1$>";

  FixedRecfmFileOutputRecordStream(IRecordFile recordFile)
      throws IOException
  {
    // A stream made without the append flag passes false.
    super(recordFile, false);
  }
  
  FixedRecfmFileOutputRecordStream(IRecordFile recordFile, boolean append)
  throws IOException
{
super(recordFile, append);
}

  /**
   * write(byte[])
   * 
   * @see com.ibm.recordio.IFileOutputRecordStream#write(byte[])
   */

  public final void write(byte[] bytes) throws IOException
  {

    String id = (!Debug.isTracing()) ? null : CID
        + ".write(byte[])";

    byte[] emptyRecord = new byte[_logicalRecordLength];

    if (Debug.isTracing()) Debug.entry(id);

    int minBytesToCopy = 0; // local variable to hold the min btyes
    // to copy.
    int bufferSize = 0; // holds the logical size of the buffer
    if (Debug.isTracing())
      Debug.println(id, "bytes.length=" + bytes.length);
    if (Debug.isTracing())
      Debug.println(id, "_logicalRecordLength=" + _logicalRecordLength);

    // This is recomputed on every write. For example, block size 800 with record length 80 gives
    // 10 records per block; any remainder of the block size is left unused.
    _numberOfRecordsWrite =
        (_logicalBlockSize / _logicalRecordLength);
    if (Debug.isTracing())
      Debug.println(id, "_numberOfRecordsWrite="
          + _numberOfRecordsWrite);

    // check if bytes.length less than _logicalRecordLength
    // if so pad else truncate.
    if (bytes.length >= _logicalRecordLength)
    {// if 1
      // Longer input is truncated to one logical record; the extra bytes are dropped.
      minBytesToCopy = _logicalRecordLength;
    }
    else
    {// else 1

      minBytesToCopy = bytes.length;
      if (Debug.isTracing())
        Debug.println(id, "minBytesToCopy=" + minBytesToCopy);
    }// endif 1

    _buffer.write(bytes, 0, minBytesToCopy);

    // here we tackle the case when the record length is less than
    // the actual logical record length def. then we pad.
    if (minBytesToCopy < _logicalRecordLength)
    {// if 2
      if (Debug.isTracing())
        Debug.println(id, "pad record ="
            + (_logicalRecordLength - minBytesToCopy));

      // Short input is padded with zero bytes, so every record in the block has exactly
      // _logicalRecordLength bytes. For example, 50 bytes into an 80-byte record adds 30 zeros.
      _buffer.write(emptyRecord, 0, (
          _logicalRecordLength - minBytesToCopy));

    }// endif 2

    _recordIncrementor++;
    if (Debug.isTracing())
      Debug.println(id, "_recordIncrementor=" + _recordIncrementor);

    if (Debug.isTracing())
      Debug.println(id, "_logicalBlockSize=" + _logicalBlockSize);

    // current buffer size, for tracing
    bufferSize = _buffer.size();
    if (Debug.isTracing())
      Debug.println(id, "bufferSize=" + bufferSize);

    // write the block when recordIncrementor = no of records to write
    if (_recordIncrementor == _numberOfRecordsWrite)
    {
      try
      {// 3

        // copy the contents of the buffer to byte array
        byte[] buf = _buffer.toByteArray();
        // reset the buffer
        _buffer.reset();
        // The buffer is copied and reset before the native write. If writeBlock throws, those
        // records are already gone from _buffer and _recordIncrementor is not reset.
        NativeSeqFile.writeBlock(buf, _token, _errorObject
            .getErrorCheckerToken(), _errorObject, Debug.isTracing());
        // start a new block
        _recordIncrementor = 0;
      }
      catch (NativeException ne)
      {
        ne.rethrow();
      }// 3

    }

    if (Debug.isTracing()) Debug.exit(id);

  }

  public final void write(byte[] bytes, int offset, int count)
      throws IOException
  {
    String id = (!Debug.isTracing()) ? null : CID
        + ".write(byte[],int,int)";

    byte[] emptyRecord = new byte[_logicalRecordLength];

    if (Debug.isTracing())
      Debug.entry(id, " bytes=" + bytes + " offset=" + offset
          + " count=" + count + " _logicalRecordLength="
          + _logicalRecordLength);

    int minBytesToCopy = 0; // local variable to hold the min btyes
    // to copy.
    int bufferSize = 0; // holds the logical size of the buffer
    if (Debug.isTracing())
      Debug.println(id, "bytes.length=" + bytes.length);
    if (Debug.isTracing())
      Debug.println(id, "_logicalRecordLength=" + _logicalRecordLength);

    _numberOfRecordsWrite =
        (_logicalBlockSize / _logicalRecordLength);
    if (Debug.isTracing())
      Debug.println(id, "_numberOfRecordsWrite="
          + _numberOfRecordsWrite);

    // the requested range must lie within the array
    if ((offset + count) > bytes.length)
    {
      throw new IllegalArgumentException("offset=" + offset
          + " count=" + count);
    }

    // check if count less than _logicalRecordLength
    // if so pad else truncate.
    if (count <= _logicalRecordLength)
    {// if 1
      // A count equal to the record length copies all of it; a larger count is truncated to one
      // record.
      minBytesToCopy = count;
    }
    else
    {// else 1
      minBytesToCopy = _logicalRecordLength;
    }// endif 1

    _buffer.write(bytes, offset, minBytesToCopy);

    // here we tackle the case when the record length is less than
    // the actual logical record length def. then we pad.
    if (minBytesToCopy < _logicalRecordLength)
    {// if 2
      if (Debug.isTracing())
        Debug.println(id, "pad record ="
            + (_logicalRecordLength - minBytesToCopy));

      _buffer.write(emptyRecord, 0, (
          _logicalRecordLength - minBytesToCopy));

    }// endif 2

    _recordIncrementor++;
    if (Debug.isTracing())
      Debug.println(id, "_recordIncrementor=" + _recordIncrementor);

    if (Debug.isTracing())
      Debug.println(id, "_logicalBlockSize=" + _logicalBlockSize);

    // current buffer size, for tracing
    bufferSize = _buffer.size();
    if (Debug.isTracing())
      Debug.println(id, "bufferSize=" + bufferSize);

    // write the block when recordIncrementor = no of records to write
    if (_recordIncrementor == _numberOfRecordsWrite)
    {
      try
      {// 3
        // copy the contents of the buffer to byte array
        byte[] buf = _buffer.toByteArray();
        // reset the buffer
        _buffer.reset();

        NativeSeqFile.writeBlock(buf, _token, _errorObject
            .getErrorCheckerToken(), _errorObject, Debug.isTracing());
        // start a new block
        _recordIncrementor = 0;
      }
      catch (NativeException ne)
      {
        ne.rethrow();
      }// 3

    }

    if (Debug.isTracing())
      Debug.exit(id, " copied " + minBytesToCopy
          + " into buffer and wrote " + _logicalRecordLength
          + " bytes");

  }

  /**
   * record size MUST equal the logical record length
   */
  public final void write(IRecord record)
      throws IOException,
      IllegalArgumentException
  {

    String id = (!Debug.isTracing()) ? null : CID
        + ".write(Record)";

    if (Debug.isTracing()) Debug.entry(id);

    int bufferSize = 0; // holds the logical size of the buffer
    if (Debug.isTracing())
      Debug.println(id, "_logicalRecordLength=" + _logicalRecordLength);

    _numberOfRecordsWrite =
        (_logicalBlockSize / _logicalRecordLength);
    if (Debug.isTracing())
      Debug.println(id, "_numberOfRecordsWrite="
          + _numberOfRecordsWrite);

    // Records must match the length exactly. Unlike the byte-array writes, there is no padding or
    // truncation, and a mismatch throws before anything is buffered.
    if (record.getSize() != _logicalRecordLength)
      throw new IllegalArgumentException("record=" + record);

    _buffer.write(record.getBytes(), 0, _logicalRecordLength);

    _recordIncrementor++;
    if (Debug.isTracing())
      Debug.println(id, "_recordIncrementor=" + _recordIncrementor);
    if (Debug.isTracing())
      Debug.println(id, "_logicalBlockSize=" + _logicalBlockSize);

    // current buffer size, for tracing
    bufferSize = _buffer.size();
    if (Debug.isTracing())
      Debug.println(id, "bufferSize=" + bufferSize);

    // write the block when recordIncrementor = no of records to write
    if (_recordIncrementor == _numberOfRecordsWrite)
    {
      try
      {// 3

        // copy the contents of the buffer to byte array
        byte[] buf = _buffer.toByteArray();

        // reset the buffer
        _buffer.reset();

        NativeSeqFile.writeBlock(buf, _token, _errorObject
            .getErrorCheckerToken(), _errorObject, Debug.isTracing());
        // start a new block
        _recordIncrementor = 0;
      }
      catch (NativeException ne)
      {
        ne.rethrow();
      }// 3

    }

    if (Debug.isTracing()) Debug.exit(id);

  }

}
