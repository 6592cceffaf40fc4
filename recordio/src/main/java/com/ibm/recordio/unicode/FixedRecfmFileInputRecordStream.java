package com.ibm.recordio.unicode;

import com.ibm.record.IRecord;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
<CODE>com.ibm.recordio.unicode.FixedRecfmFileInputRecordStream</CODE> 
is the input record stream of the File I/O records driver for fixed
record format files.

This implemetation only handles reads of fixed blocked IRecordFiles.
*/
public class FixedRecfmFileInputRecordStream extends FileInputRecordStream
    implements IConstants {

  /**
   The String which unambiguously identifies this class. 
  */
  private static final String CID = "com.ibm.recordio.unicode.FixedRecfmFileInputRecordStream<"+"$Revision: 1.1 $"+">";

  /**
   <CODE>FixedRecfmFileInputRecordStream(recordFile)</CODE> constructs an input 
   record stream from the IRecordFile <CODE>recordFile</CODE>.

   @param recordFile the IRecordFile to read from
   @throws FileNotFoundException may be thrown when opening IRecordFile

   @see IRecordFile
  */
  FixedRecfmFileInputRecordStream(IRecordFile recordFile)
    throws FileNotFoundException {
    super(recordFile);
  }
  
  /** 
  Reads one record from the file into the internal buffer and copies as many
  of its bytes as fit into <code>b</code>, starting at b[0].
  @param b the buffer into which the data is read.         
  @return the number of bytes copied into <code>b</code>, or -1 if there is 
          no more data because the end of the file has been reached.
  @see java.io.FileInputStream
  */
  public final int read(byte[] b)
    throws IOException {

    String id = (Debug.isTracing()  ?  CID+".read(byte[])" : null);
    if (Debug.isTracing()) 
      Debug.entry(id);
    
    // Each call reads up to one buffer's worth, which is expected to be one fixed-length record.
    // Record bytes that do not fit in b are dropped, not kept for the next call.
    int fisReadRc = _fis.read(_buffer);
    if (fisReadRc != -1) {
      // For example, a 100-byte record read into a 40-byte b copies 40 bytes and returns 40.
      int minBytesToCopy = (fisReadRc < b.length) ? fisReadRc : b.length;
      System.arraycopy(_buffer, 0, b, 0, minBytesToCopy); 
      fisReadRc = minBytesToCopy;
    }
    
    if (Debug.isTracing()) 
      Debug.exit(id, 
                 new StringBuffer().
                 append(" fisReadRc=").
                 append(fisReadRc).
                 toString());
    return fisReadRc;
  }


  /** 
  Reads one record from the file into the internal buffer and copies at most
  <code>len</code> of its bytes into <code>b</code>, starting at 
  b[<code>off</code>].
  @param b the buffer into which the data is read.         
  @param off the start offset of the data
  @param len the maximum number of bytes to copy
  @return the number of bytes copied into <code>b</code>, or -1 if there is 
          no more data because the end of the file has been reached.
  @see java.io.FileInputStream
  */
  public int read(byte[] b, int off, int len)
    throws IOException {

    String id = (Debug.isTracing()  ?  CID+".read(byte[],int,int)" : null);
    if (Debug.isTracing()) 
      Debug.entry(id);

    // The copy always starts at _buffer[0], and at most len bytes land at b[off]. Bounds are
    // checked only by System.arraycopy.
    int fisReadRc = _fis.read(_buffer);
    if (fisReadRc != -1) {
      int minBytesToCopy = (fisReadRc < len) ? fisReadRc : len;
      System.arraycopy(_buffer, 0, b, off, minBytesToCopy); 
      fisReadRc = minBytesToCopy;
    }
    
    if (Debug.isTracing()) 
      Debug.exit(id, new StringBuffer().append(" result=").append(fisReadRc).
                 toString());
    return fisReadRc;
  }


  /** 
  Reads one record from this file input stream, if a record is available, 
  and sets the internal buffer as the bytes of the record parameter.
  @param record record into which data will be written
  @return 1 if a record was read, 0 if no bytes were read, or -1 if the end
          of the file has been reached.
  @see IRecord
  */
  final public int read(IRecord record)
    throws IOException {

    String id = (Debug.isTracing()  ?  CID+".read(IRecord)" : null);
    if (Debug.isTracing()) 
      Debug.entry(id);

    int bytesRead = _fis.read(_buffer);
    if (bytesRead != -1) {
      // The record gets the shared buffer itself, so the next read overwrites that record's bytes.
      // After a short read the tail still holds bytes from the previous record.
      record.setBytes(_buffer);
    }
    
    // The byte count is collapsed into a record count: above 0 becomes 1, while 0 and -1 pass
    // through unchanged.
    if (bytesRead > 0) bytesRead = 1; 

    if (Debug.isTracing()) 
      Debug.exit(id, new StringBuffer().append("bytesRead = ").
		 append(bytesRead).toString());
    return bytesRead;
  }
}
