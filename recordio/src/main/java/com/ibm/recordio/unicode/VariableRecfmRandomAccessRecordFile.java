/*
 * Gives random access by record number to a file of variable-length records, each stored as a
 * 4-byte header holding the data size followed by that many data bytes. Every forward step goes
 * through readNextVariableRecord, which pushes the record's total length (header plus data) onto
 * _prevRecLenStack. The stack's size is therefore the current record number, and popping it lets
 * positionPrevious seek back one record. seek rewinds with positionFirst and steps forward, and
 * each write first reads the record under the cursor so it can overwrite it in place with its
 * length kept, or append a new record at end of file.
 */
package com.ibm.recordio.unicode;

import com.ibm.record.IRecord;
import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Stack;

public class VariableRecfmRandomAccessRecordFile extends RandomAccessRecordFile implements IConstants, IRandomAccessRecordFile 
{
  private static final String              CID = "com.ibm.recordio.unicode.VariableRecfmRandomAccessRecordFile<$Revision: 1.5 $>";
  /**
   * Total byte length of each record the cursor has passed, newest on top; its size is the
   * zero-based number of the record under the cursor. Each repositioning of _raf in this class
   * either clears it or pops it in step with the file pointer.
   */
  private              Stack               _prevRecLenStack = new Stack();

  VariableRecfmRandomAccessRecordFile(IRecordFile recordFile, String mode) 
    throws IOException, IllegalArgumentException, SecurityException 
  {
    super(recordFile, mode);
  }

  public final void positionFirst() throws IOException 
  {
    // The trace method id is built only when tracing is on and is null otherwise; every method
    // here follows the same pattern.
    final String mid = (Debug.isTracing()) ? CID + ".positionFirst()" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid);
    }
    _raf.seek((long) 0);
    // Clearing the stack keeps the record count in step with the file pointer reset to 0.
    _prevRecLenStack = new Stack();
    if (Debug.isTracing()) 
    {
      Debug.exit(mid, " (cursor at pos=0 record=0)");
    }
  }

  public final void positionLast() throws IOException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".positionLast()" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid);
    }
    // No record count is stored, so the last position is found by stepping forward until
    // positionNext throws; the exception is swallowed.
    try
    {
      for(;;) 
      {
        positionNext();
      }
    } 
    catch (IOException ex) 
    {
      Debug.ignore(mid, ex);
    }
    if (Debug.isTracing()) 
    {
      Debug.exit(mid);
    }
  }

  public final void positionNext() throws IOException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".positionNext()" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid);
    }
    // The record data read into _buffer is discarded; only the advance of the file pointer and the
    // stack push matter here.
    readNextVariableRecord(_buffer);
    if (Debug.isTracing()) 
    {
      Debug.println(mid, " (ignored) _buffer="+ Debug.dumpBytes(_buffer));
    }
    int recNo = _prevRecLenStack.size();
    long pos = _raf.getFilePointer();
    if (Debug.isTracing()) 
    {
      Debug.println(mid, " pos=" + pos + " recNo=" + recNo);
    }

    long fileLength = _raf.length();
    if (Debug.isTracing()) 
    {
      Debug.println(mid, " fileLength=" + fileLength);
    }

    // Reaching the file length, even by reading the final record, counts as an invalid position
    // and is reported to the caller as an IOException.
    if (pos >= fileLength) 
    {
      throw new IOException("Invalid cursor pos=" + pos + ", fileLength=" + fileLength);
    }

    if (Debug.isTracing()) 
    {
      Debug.exit(mid, " (cursor at pos=" + pos + " recNo=" + recNo + ")");
    }
  }

  public final void positionPrevious() throws IOException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".positionPrevious()" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid);
    }
    long pos = 0;
    int  recNo = 0;
    try 
    {
      // Popping gives the total length of the record just passed, and an empty stack at record 0
      // becomes an IOException. Example: a pointer at 130 with 54 on top seeks back to 76.
      Integer prevRecLen = (Integer) _prevRecLenStack.pop();
      recNo = _prevRecLenStack.size();
      pos = _raf.getFilePointer();

      if (Debug.isTracing()) 
      {
        Debug.println(mid, " prevRecLen=" + prevRecLen + " pos=" + pos);
      }

      pos -= prevRecLen.intValue();
      if (pos < 0) 
      {
        throw new IOException("Invalid cursor");
      }

      if (Debug.isTracing()) 
      {
        Debug.println(mid, " pos=" + pos);
      }

      _raf.seek(pos);
    } 
    catch (EmptyStackException ese) 
    {
      throw new IOException("Invalid cursor");
    }
    if (Debug.isTracing()) 
    {
      Debug.exit(mid, " (cursor at pos=" + pos + " recNo=" + recNo + ")");
    }
  }
  
  public final int read(byte[] callerBytes) throws IOException {

    final String mid = (Debug.isTracing()) ? CID + ".read(byte[])" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid, " callerBytes=" + callerBytes);
    }

    int callerBytesLength = callerBytes.length;
    // The result is the record's data size, or -1 at end of file, in which case callerBytes is
    // left untouched.
    int rafReadRc = readNextVariableRecord(_buffer);
    if (rafReadRc != -1) 
    {
      RecordFile.copyRecordBytes(_buffer, 0, rafReadRc, callerBytes, 0, callerBytesLength);
    }

    if (Debug.isTracing()) 
    {
      Debug.exit(mid, " rafReadRc=" + rafReadRc);
    }

    return rafReadRc;
  }
  
  public final int read(byte[] callerBytes, int callerOffset, int callerLength) throws IOException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".read(byte[], int, int)" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid," callerBytes=" + callerBytes + " callerOffset=" + callerOffset + " callerLength=" + callerLength);
    }

    int rafReadRc = readNextVariableRecord(_buffer);
    if (rafReadRc != -1) 
    {
      RecordFile.copyRecordBytes(_buffer, 0, rafReadRc, callerBytes, callerOffset, callerLength);
    }

    if (Debug.isTracing()) 
    {
      Debug.exit(mid, " rafReadRc=" + rafReadRc);
    }

    return rafReadRc;
  }
  

  public final int read(IRecord record) throws IOException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".read(Record)" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid, " record=" + record);
    }
    int rafReadRc = readNextVariableRecord(_buffer);
    if (rafReadRc != -1) 
    {
      // The record gets a new array sized exactly to the data, not the shared _buffer.
      byte[] dataBytes = new byte[rafReadRc];
      RecordFile.copyRecordBytes(_buffer, 0, rafReadRc, dataBytes, 0, rafReadRc);
      record.setBytes(dataBytes);
    }

    // Any non-empty record is reported as 1, so callers see 1, then 0 for an empty record, or -1
    // at end of file.
    if(rafReadRc > 0)
      rafReadRc = 1;

    if (Debug.isTracing()) 
    {
      Debug.exit(mid, "rafReadRc = " + rafReadRc);
    }

    return rafReadRc;
  }
  

  public final void seek(long targetRecordNumber) throws IOException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".seek(long)" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid, " targetRecordnumber=" + targetRecordNumber);
    }

    long pos = 0;
    int  recNo = 0;
    // Records are reached by rewinding and reading forward, so the cost grows with
    // targetRecordNumber; for target 3, three records are read and the stack then holds three
    // lengths.
    positionFirst();
    for(recNo = 0; recNo < targetRecordNumber; recNo++) 
    {
      positionNext();
    }

    pos = _raf.getFilePointer();
    recNo = _prevRecLenStack.size();
    if (Debug.isTracing()) 
    {
      Debug.exit(mid, " (cursor at pos=" + pos + " recNo=" + recNo + ")");
    }
  }
  

  public final void write(byte[] bytes) throws IOException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".write(byte[])" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid,  " bytes=" + bytes + " .length=" + bytes.length);
    }

    int minBytesToCopy = 0;
    int offset = 0;
    // Data longer than the logical record length is truncated: with _logicalRecordLength 80, a
    // 100-byte array writes 80 bytes and a 50-byte array writes 50.
    if (bytes.length >= _logicalRecordLength) 
    {
      minBytesToCopy = _logicalRecordLength;
    } 
    else 
    {
      minBytesToCopy = bytes.length; // less than _logicalRecordLength
    }
    if (Debug.isTracing()) 
    {
      Debug.println(mid, " minBytesToCopy=" + minBytesToCopy);
    }

    writeNextVariableRecord(minBytesToCopy, offset, bytes);

    if (Debug.isTracing()) 
    {
      Debug.exit(mid);
    }
  }

  

  public final void write(byte[] bytes, int offset, int count) throws IOException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".write(byte[], int, int)" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid, " bytes=" + bytes + " offset=" + offset + " count=" + count + " _logicalRecordLength=" + _logicalRecordLength);
    }

    int minBytesToCopy = 0;
    // The slice must lie within bytes, otherwise IllegalArgumentException is thrown; a count over
    // the logical record length is truncated to it, as in write(byte[]).
    if (offset + count <= bytes.length) 
    {
      if (count <= _logicalRecordLength) 
      {
        minBytesToCopy = count;
      } 
      else 
      {
        minBytesToCopy = _logicalRecordLength;
      }
      
      if (Debug.isTracing()) 
      {
        Debug.println(mid, " minBytesToCopy=" + minBytesToCopy);
      }

      writeNextVariableRecord(minBytesToCopy, offset, bytes);
      if (Debug.isTracing()) 
      {
        Debug.exit(mid, " copied " + minBytesToCopy + " into buffer and wrote " + _logicalRecordLength + " bytes");
      }
    } 
    else 
    {
      throw new IllegalArgumentException("offset=" + offset + " count=" + count);
    }
  }
  

  public final void write(IRecord record) throws IOException, IllegalArgumentException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".write(IRecord)" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid);
    }
    byte[] bytes = record.getBytes();
    int bytesLength = bytes.length;
    // Unlike write(byte[]), an over-long record is rejected instead of truncated.
    if (bytes.length > _logicalRecordLength) 
    {
      throw new IllegalArgumentException("record=" + record);
    }
    write(bytes);
    if (Debug.isTracing()) 
    {
      Debug.exit(mid);
    }
  }
  

  private final int readNextVariableRecord(byte[] bytes) throws IOException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".readNextVariableRecord(byte[])" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid, " bytes=" + bytes + " .length=" + bytes.length + ", pos=" + _raf.getFilePointer());
    }

    int recordLength = 0;
    // A -1 from the header read means end of file; nothing is pushed and -1 is returned.
    int rafReadRc = _raf.read(_header);
    if (rafReadRc != -1) 
    {
      recordLength = RecordFile.getDataSize(_header);
      if (Debug.isTracing()) 
      {
        Debug.println(mid, " recordLength=" + recordLength);
      }

      // record length plus its 4-byte header
      _prevRecLenStack.push(new Integer(4 + recordLength));
      int recNo = _prevRecLenStack.size();
      // Data is read into bytes from offset 0, so the array must hold recordLength bytes;
      // checkConsistency is given the expected and the actual count.
      rafReadRc = _raf.read(bytes, 0, recordLength);
      if (Debug.isTracing()) 
      {
        Debug.println(mid, " rafReadRc=" + rafReadRc + " recNo=" + recNo);
      }

      RecordFile.checkConsistency(recordLength, rafReadRc);
    }

    if (Debug.isTracing()) 
    {
      Debug.exit(mid, " rafReadRc=" + rafReadRc);
    }
    return rafReadRc;
  }
  

  private final void writeNextVariableRecord(int length, int offset, byte[] bytes) throws IOException 
  {
    final String mid = (Debug.isTracing()) ? CID + ".writeNextVariableRecord(int,int,byte[])" : null;
    if (Debug.isTracing()) 
    {
      Debug.entry(mid, " length=" + length +" offset=" + offset + " bytes=" + bytes + " .length=" + bytes.length);
    }
    byte[] recordBytes = null;

    // Reading the record under the cursor decides between overwriting and appending, and it leaves
    // the old data in _buffer.
    int existingRecordLength = readNextVariableRecord(_buffer);

    if(existingRecordLength != -1) 
    {
      // An existing record keeps its length, and only the smaller of the two lengths is copied
      // over its data. With an existing 10-byte record and 4 new bytes, the last 6 old bytes
      // remain; with 12 new bytes, only 10 are kept.
      if(existingRecordLength < length) 
      {
        System.arraycopy(bytes, offset, _buffer, 0, existingRecordLength);
      } 
      else 
      {
        System.arraycopy(bytes, offset, _buffer, 0, length);
      }
      recordBytes = RecordFile.initBytes(existingRecordLength, 0, _buffer);
      if (Debug.isTracing()) 
      {
        Debug.println(mid, " recordBytes=" + recordBytes + "EXISTING .length=" + recordBytes.length);
      }

      // Steps back over the record just read, popping its length, so the write lands on its
      // header.
      positionPrevious();
    } 
    else 
    {
      // At end of file, a new record of the requested length is built from bytes at offset.
      recordBytes = RecordFile.initBytes(length, offset, bytes);
    }
    _raf.write(recordBytes);
    // The pushed length matches the record just written, keeping the stack in step with the
    // pointer now past it.
    _prevRecLenStack.push(new Integer(4 + (existingRecordLength != -1 ? existingRecordLength : length)));
    if (Debug.isTracing()) 
    {
      Debug.exit(mid);
    }
  }  
}
