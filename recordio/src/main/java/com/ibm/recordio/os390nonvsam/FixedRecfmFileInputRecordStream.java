package com.ibm.recordio.os390nonvsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * FixedRecfmFileInputRecordStream.
 * Reads fixed-length records from a sequential file, one block at a time.
 */
public class FixedRecfmFileInputRecordStream extends FileInputRecordStream
        implements IConstants, IFileInputRecordStream {

  private final static String CID =
      "com.ibm.recordio.os390nonvsam.FixedRecfmFileInputRecordStream<$Revision: 1.35 $>";

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  // Constructor.
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------

  /**
   * FixedRecfmFileInputRecordStream Constructor.
   * Creates a stream reading fixed-length records from the given file.
   * 
   * @param recordFile
   *        the file to read
   * @exception FileNotFoundException
   */
  FixedRecfmFileInputRecordStream(IRecordFile recordFile)
      throws FileNotFoundException {
    super(recordFile);
  }

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  // Public Methods.
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------

  /**
   * read Method.
   * Reads the next record into the given array.
   * 
   * @return int
   * @exception IOException
   */
  public final int read(byte[] bytes) throws IOException {
    // The id string is built only while tracing, so untraced reads do no string work.
    String id = (!Debug.isTracing()) ? null
        : CID
            + ".read(byte[])";
    if (Debug.isTracing())
      Debug.entry(id, " bytes=" + bytes);

    /*
     * Returns the number of bytes read, or -1 at end of file.
     */
    int rc =
        0;

    try {// try 1

      // here we are blocking the FIXED LENGTH record to be read in LOGICAL BLOCKS
      if (_blockRead) {// if 1

//      -------------------------------------------------
        // Native Conversion call for reading a block
//      -------------------------------------------------
        rc =
            NativeSeqFile.readNextBlock(_buffer, _token, _errorObject
                .getErrorCheckerToken(), _errorObject, Debug.isTracing());
        if (Debug.isTracing())
          Debug.println(id, "rc=" + rc);

        // a new block's first record is at offset 0, also in a block of one record
        _recordIncrementor = 0;

        // check for end of file and whether the block holds more than
        // one record
        if ((rc != -1)
            && (rc > _logicalRecordLength)) {// if 2

          // how many records will you get out of this block
          _numberOfRecordsRead = rc / _logicalRecordLength;
          if (Debug.isTracing())
            Debug.println(id, "_numberOfRecordsRead="
                + _numberOfRecordsRead);

          // The first record of a new block sits at offset 0 of the buffer, so the copy below
          // starts at 0 * _logicalRecordLength.
          _recordIncrementor = 0;

          // Once a block holds several records, later reads take them from the buffer instead of
          // calling native code, until the last record of the block is reached.
          _blockRead =
              false;
          // The caller sees one logical record, not the whole block length. For example, a
          // 400-byte block with _logicalRecordLength 80 gives _numberOfRecordsRead 5, and rc
          // becomes 80.
          rc =
              _logicalRecordLength;
          if (Debug.isTracing())
            Debug.println(id, "rc=" + rc);

        }// endif 2

        // read bytes from the buffer
      } else {//if 1

        // This moves to the next record slot in the buffered block. With 80-byte records, the
        // third record starts at offset 2 * 80 = 160.
        _recordIncrementor++;
        rc =
            _logicalRecordLength;
        if (Debug.isTracing())
          Debug.println(id, "rc=" + rc);

        // to indicate that the next read should be a block read
        if ((_recordIncrementor + 1) == _numberOfRecordsRead) {
          // The flag is set while the last record of the block is being returned, so the next call
          // fetches a new block. With 5 records, the flag is set when the index reaches 4.
          _blockRead = true;
        }
      }// endif 1

      // At end of file rc stays -1 and is returned unchanged. A block no longer than one record
      // skips the branch above, so rc is the block length and is copied from offset 0.
      if (rc != -1) {

        // The record is truncated to fit the caller's array; bytes past bytes.length are dropped
        // and not returned on a later read.
        int minBytesToCopy =
            ((rc < bytes.length) ? rc : bytes.length);

//        --------------------------------------------------------------------------
        // Transfering the data from our local Buffer into the caller's array
//        --------------------------------------------------------------------------
        System.arraycopy(_buffer, _recordIncrementor * _logicalRecordLength, bytes,
            0, minBytesToCopy);

        rc =
            minBytesToCopy;
        if (Debug.isTracing())
          Debug.println(id, "rc=" + rc);

      }

    } catch (NativeException ne) {
      if (Debug.isTracing())
        Debug
            .println(id, " caught ne=" + ne);

      // Transform the Native Exception into an IOException
      if (Debug.isTracing())
        Debug.throwing(id, " ne=" + ne);
      // rethrow turns the native failure into the declared IOException, so callers never see a
      // NativeException.
      ne.rethrow();

    }

    if (Debug.isTracing())
      Debug.exit(id, " rc=" + rc);

    return rc;
  }

  /**
   * read Method.
   * Reads the next record into the given array range.
   * 
   * @param b
   *        the destination array
   * @param off
   *        the offset in the destination array
   * @param len
   *        the maximum number of bytes to copy
   * @return int
   * @exception IOException
   */
  public int read(byte[] b, int off, int len) throws IOException {
    String id = (!Debug.isTracing()) ? null
        : CID
            + ".read(byte[],int,int)";
    /*
     * Returns the number of bytes read, or -1 at end of file.
     */
    int rc =
        0;

    if (Debug.isTracing())
      Debug.entry(id);

    try {// try 1

      // here we are blocking the FIXED LENGTH record to be read in LOGICAL BLOCKS
      if (_blockRead) {// if 1

//      -------------------------------------------------
        // Native Conversion call for reading a block
//      -------------------------------------------------
        rc =
            NativeSeqFile.readNextBlock(_buffer, _token, _errorObject
                .getErrorCheckerToken(), _errorObject, Debug.isTracing());
        if (Debug.isTracing())
          Debug.println(id, "rc=" + rc);

        // a new block's first record is at offset 0, also in a block of one record
        _recordIncrementor = 0;

        // check for end of file and whether the block holds more than
        // one record
        if ((rc != -1)
            && (rc > _logicalRecordLength)) {// if 2

          // how many records will you get out of this block
          _numberOfRecordsRead = rc / _logicalRecordLength;
          if (Debug.isTracing())
            Debug.println(id, "_numberOfRecordsRead="
                + _numberOfRecordsRead);

          _recordIncrementor = 0;

          _blockRead =
              false;
          rc =
              _logicalRecordLength;
          if (Debug.isTracing())
            Debug.println(id, "rc=" + rc);

        }// endif 2

        // read bytes from the buffer
      } else {//if 1

        _recordIncrementor++;
        rc =
            _logicalRecordLength;
        if (Debug.isTracing())
          Debug.println(id, "rc=" + rc);

        // to indicate that the next read should be a block read
        if ((_recordIncrementor + 1) == _numberOfRecordsRead) {
          _blockRead = true;
        }
      }// endif 1

      if (rc != -1) {

        // At most len bytes go to b starting at off. The range is not checked here, so a bad off
        // or len fails inside System.arraycopy.
        int minBytesToCopy =
            ((rc < len) ? rc : len);

//        --------------------------------------------------------------------------
        // Transfering the data from our local Buffer into the caller's array
//        --------------------------------------------------------------------------
        System.arraycopy(_buffer, _recordIncrementor * _logicalRecordLength, b, off,
            minBytesToCopy);

        rc =
            minBytesToCopy;
        if (Debug.isTracing())
          Debug.println(id, "rc=" + rc);

      }

    } catch (NativeException ne) {
      if (Debug.isTracing())
        Debug
            .println(id, " caught ne=" + ne);
      // Transform the Native Exception into an IOException
      if (Debug.isTracing())
        Debug.throwing(id, " ne=" + ne);
      ne.rethrow();

    }

    if (Debug.isTracing())
      Debug.exit(id, " rc=" + rc);

    return rc;
  }

  /**
   * read Method.
   * Reads the next record into the given IRecord.
   * 
   * @param record
   *        the record to fill
   * @return int
   * @exception IOException
   */
  public final int read(IRecord record) throws IOException {
    String id = (!Debug.isTracing()) ? null
        : CID
            + ".read(IRecord)";
    if (Debug.isTracing())
      Debug.entry(id);

    /*
     * Returns 1 when a record was read, otherwise the read result
     * (-1 at end of file).
     */
    int rc =
        0;

    try {// try 1

      // here we are blocking the FIXED LENGTH record to be read in LOGICAL BLOCKS
      if (_blockRead) {// if 1

//      -------------------------------------------------
        // Native Conversion call for reading a block
//      -------------------------------------------------
        rc =
            NativeSeqFile.readNextBlock(_buffer, _token, _errorObject
                .getErrorCheckerToken(), _errorObject, Debug.isTracing());
        if (Debug.isTracing())
          Debug.println(id, "rc=" + rc);

        // a new block's first record is at offset 0, also in a block of one record
        _recordIncrementor = 0;

        // check for end of file and whether the block holds more than
        // one record
        if ((rc != -1)
            && (rc > _logicalRecordLength)) {// if 2

          // how many records will you get out of this block
          _numberOfRecordsRead = rc / _logicalRecordLength;
          if (Debug.isTracing())
            Debug.println(id, "_numberOfRecordsRead="
                + _numberOfRecordsRead);

          _recordIncrementor = 0;

          _blockRead =
              false;
          rc =
              _logicalRecordLength;
          if (Debug.isTracing())
            Debug.println(id, "rc=" + rc);

        }// endif 2

        // read bytes from the buffer
      } else {//if 1

        _recordIncrementor++;
        rc =
            _logicalRecordLength;
        if (Debug.isTracing())
          Debug.println(id, "rc=" + rc);

        // to indicate that the next read should be a block read
        if ((_recordIncrementor + 1) == _numberOfRecordsRead) {
          _blockRead = true;
        }
      }// endif 1

      // Each record gets a new array of exactly one logical record length, so the IRecord never
      // shares _buffer.
      if (rc != -1) {

        byte[] bytes =
            new byte[_logicalRecordLength];
        int minBytesToCopy =
            ((rc < bytes.length) ? rc : bytes.length);

//        --------------------------------------------------------------------------
        // Transfering the data from our local Buffer into the record array
//        --------------------------------------------------------------------------
        System.arraycopy(_buffer, _recordIncrementor * _logicalRecordLength, bytes,
            0, minBytesToCopy);

        rc =
            minBytesToCopy;
        if (Debug.isTracing())
          Debug.println(id, "rc=" + rc);

        // wrap the data into the IRecord
        record.setBytes(bytes);

      }

      // a successful record read reports one record
      if (rc > 0)
        rc = 1;

    } catch (NativeException ne) {
      if (Debug.isTracing())
        Debug
            .println(id, " caught ne=" + ne);
      // Transform the Native Exception into an IOException
      if (Debug.isTracing())
        Debug.throwing(id, " ne=" + ne);
      ne.rethrow();

    }

    if (Debug.isTracing())
      Debug.exit(id, "rc = " + rc);

    return rc;
  }

}
