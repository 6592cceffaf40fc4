package com.ibm.recordio.unicode;

import com.ibm.record.IRecord;
import com.ibm.recordio.IFileOutputRecordStream;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
<CODE>com.ibm.recordio.unicode.FixedRecfmFileOutputRecordStream</CODE>
 implements <CODE>com.ibm.recordio.IFileOutputRecordStream</CODE> for 
 the File I/O records driver.
*/
public class FixedRecfmFileOutputRecordStream extends FileOutputRecordStream
    implements IConstants, IFileOutputRecordStream {

  /**
   The String which unambiguously identifies this class. 
  */
  private static final String CID = "com.ibm.recordio.unicode.FixedRecfmFileOutputRecordStream<"+"$Revision: 1.1 $"+">";

  /**
   <CODE>FixedRecfmFileOutputRecordStream(recordFile)</CODE>
   constructs an output record stream for the IRecordFile recordFile, 
   over-writing an existing file of the same name.
   @param recordFile the IRecordFile to write to
   @throws IOException may be thrown when opening the output stream 
                       for the file
   @throws SecurityException may be thrown when opening the output stream 
                             for the file
  */
  FixedRecfmFileOutputRecordStream(IRecordFile recordFile)
    throws IOException, SecurityException {
    super(recordFile, false);
  }

  /**
   <CODE>FixedRecfmFileOutputRecordStream(recordFile, append)</CODE>
   constructs an output record stream for the IRecordFile recordFile, 
   specifying whether an existing file of the same name should be over-written or
   appended.
   @param recordFile the IRecordFile to write to
   @param append <CODE>true</CODE> to append, <CODE>false</CODE> to over-write
   @throws IOException may be thrown when opening the output stream 
                       for the file
  */
  FixedRecfmFileOutputRecordStream(IRecordFile recordFile, 
				   boolean append)
    throws IOException {
    super(recordFile, append);
  }

  /** 
  Writes one record built from the specified byte array. The data is
  truncated or zero-padded to the logical record length.
  @param bytes the data
  @see java.io.FileOutputStream    
  */
  final public void write(byte[] bytes)
      throws IOException {
    String id = (Debug.isTracing()  ?  CID+".write(byte[])" : null);
    // A fresh zero array is used to clear the whole buffer before each record, so the tail of a
    // short record becomes zeros and no bytes carry over from the previous record.
    byte[] emptyRecord = new byte[_logicalRecordLength];

    if (Debug.isTracing()) 
      Debug.entry(id);

    int minBytesToCopy = 0;
    // The output is always exactly _logicalRecordLength bytes. For a record length of 80, a
    // 50-byte input writes 50 data bytes plus 30 zeros, and a 120-byte input writes only its first
    // 80 bytes.
    if (bytes.length >= _logicalRecordLength) {
      minBytesToCopy = _logicalRecordLength;
    } else {
      minBytesToCopy = bytes.length;
    }
    System.arraycopy(emptyRecord, 0, _buffer, 0, _logicalRecordLength); 
    System.arraycopy(bytes, 0, _buffer, 0, minBytesToCopy);
    _fos.write(_buffer);
    if (Debug.isTracing()) 
      Debug.exit(id, new StringBuffer().append(" wrote ").append(minBytesToCopy).
		 append(" bytes of data in a record size ").
		 append(_logicalRecordLength).
		 append(" file").
		 toString());
  }

  /** 
  Writes one record built from <code>count</code> bytes of the specified
  byte array starting at <code>offset</code>. The data is truncated or
  zero-padded to the logical record length.
  @param bytes the data
  @param offset the start offset in the data
  @param count the number of bytes to write
  @throws IllegalArgumentException if <code>offset + count</code> exceeds
          the length of <code>bytes</code>
  @see java.io.FileOutputStream    
  */
  final public void write(byte[] bytes, int offset, int count)
      throws IOException {
    String id = (Debug.isTracing()  ?  CID+".write(byte[], int, int)" : null);
    byte[] emptyRecord = new byte[_logicalRecordLength];

    if (Debug.isTracing()) 
      Debug.entry(id, new StringBuffer().append(" bytes=").append(bytes).
		 append(" offset=").append(offset).
		 append(" count=").append(count).
		 append(" _logicalRecordLength=").
		 append(_logicalRecordLength).
		 toString());

    int minBytesToCopy = 0;
    // Only the end of the range is checked here. A negative offset or count is left to
    // System.arraycopy to reject.
    if (offset + count <= bytes.length) {
      if (count <= _logicalRecordLength) {
	minBytesToCopy = count;
      } else {
	minBytesToCopy = _logicalRecordLength;
      }
      System.arraycopy(emptyRecord, 0, _buffer, 0, _logicalRecordLength);
      System.arraycopy(bytes, offset, _buffer, 0, minBytesToCopy);
      _fos.write(_buffer);
      if (Debug.isTracing()) 
	Debug.exit(id, new StringBuffer().append(" copied ").
		   append(minBytesToCopy).
		   append(" into buffer and wrote ").
		   append(_logicalRecordLength).
		   append(" bytes").
		   toString());
    } else {
      throw new IllegalArgumentException(new StringBuffer().
					 append("offset=").append(offset).
					 append(" count=").append(count).
					 toString());
    }
  }

  /**
  Writes the bytes of a record.
  @param record the record to write
  @throws IllegalArgumentException if the length of the record's bytes
          differs from the logical record length
  */
  final public void write(IRecord record)
      throws IOException, IllegalArgumentException { 
    String id = (Debug.isTracing()  ?  CID+".write(IRecord)" : null);
    if (Debug.isTracing()) 
      Debug.entry(id);
    byte[] buf = record.getBytes();
    // Records must already have the exact logical length. Unlike the byte-array writes, nothing is
    // padded or truncated here, and the bytes are written directly without going through _buffer.
    if (buf.length != _logicalRecordLength) {
	throw new IllegalArgumentException(new StringBuffer().append("record").
					   append(record).toString());
    }
    _fos.write(buf);
    if (Debug.isTracing()) 
      Debug.exit(id);
    
  }
}
