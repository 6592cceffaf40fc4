package com.ibm.recordio.unicode;

import com.ibm.record.IRecord;
import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
 * <p>
 *   A low-level random access record file with fixed-length records.
 *   This is very similar to a random access file.
 * </p>
 * <p>
 *   Read and write methods always read or write a single fixed-size record.
 *   The read and write methods which take arrays as parameters will copy into
 *   and out of the supplied array up to the record size.
 * </p>
 */
public class FixedRecfmRandomAccessRecordFile extends
        RandomAccessRecordFile implements IConstants, IRandomAccessRecordFile {
    private static final String CID = "com.ibm.recordio.unicode.FixedRecfmRandomAccessRecordFile<$Revision: 1.2 $>";

    FixedRecfmRandomAccessRecordFile(IRecordFile recordFile, String mode)
            throws IOException, IllegalArgumentException, SecurityException {

        super(recordFile, mode);
    }

    /**
     * Position the current record pointer at the first record in the file.
     * @exception IOException if a RECORDIO IO error is discovered
     * @see com.ibm.recordio.IRandomAccessRecordFile#positionFirst
     */

    public void positionFirst() throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".positionFirst()";
        _raf.seek(0);
    }

    /**
     * Position the current record pointer at the end of the file, past the
     * last record.
     * @exception IOException if a RECORDIO IO error is discovered
     * @see com.ibm.recordio.IRandomAccessRecordFile#positionLast
     */

    public void positionLast() throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".positionLast()";
        if (Debug.isTracing()) {
            Debug.entry(id);
        }
        long fileLen = _raf.length();
        if (Debug.isTracing()) {
            Debug.println(id, " fileLen=" + fileLen);
        }
        _raf.seek(_raf.length());
        if (Debug.isTracing()) {
            Debug.exit(id);
        }
    }

    /**
     * Position the current record pointer at the next sequential record in the
     * file.
     * 
     * @exception IOException
     *                if a recordio IO error is discovered
     * @see com.ibm.recordio.IRandomAccessRecordFile#positionNext()
     */

    public final void positionNext() throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".positionNext()";
        if (Debug.isTracing()) {
            Debug.entry(id);
        }
        long pos = _raf.getFilePointer();
        if (Debug.isTracing()) { 
            Debug.println(id, " pos=" + pos); 
        }
        // Advancing is allowed to land exactly at end of file, one past the last record, but never
        // beyond it; for example with length 80 and file length 240, pointer 160 moves to 240,
        // while pointer 240 would give 320 and is rejected.
        pos = pos + _logicalRecordLength;
        long fileLength = _raf.length();
        if (Debug.isTracing()) { 
            Debug.println(id, " fileLength=" + fileLength); 
        }
        // The check happens before the seek, so on failure the file pointer is left where it was.
        if( pos > fileLength ) {
        	throw new IOException("Invalid cursor");
        }
        if (Debug.isTracing()) { 
            Debug.println(id, " pos=" + pos); 
        }
        _raf.seek(pos);
        if (Debug.isTracing()) {
            Debug.exit(id);
        }
    }

    /**
     * Position the current record pointer at the previous sequential record in
     * the file.
     * 
     * @exception IOException
     *                if a recordio IO error is discovered
     * @see com.ibm.recordio.IRandomAccessRecordFile#positionPrevious()
     */

    public final void positionPrevious() throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".positionPrevious()";
        if (Debug.isTracing()) {
            Debug.entry(id);
        }
        long pos = _raf.getFilePointer();
        if (Debug.isTracing()) { 
            Debug.println(id, " pos=" + pos); 
        }
        // This assumes the pointer sits on a record boundary; a pointer left mid-record by a short
        // read moves by whole record lengths from that unaligned spot.
        pos = pos - _logicalRecordLength;
        // Backing up from the first record (pointer 0) would give a negative offset, so the
        // pointer is never moved below the start of the file.
        if( pos < 0 ) {
        	throw new IOException("Invalid cursor");
        }
        if (Debug.isTracing()) { 
            Debug.println(id, " pos=" + pos); 
        }
        _raf.seek(pos);
        if (Debug.isTracing()) {
            Debug.exit(id);
        }
    }

    /**
     * Read fixed size record into specified array.  Copies only as much
     * as the array can hold. Position to allow successive reads of records.
     * 
     * @param bytes
     *            array into which read into.
     * @return number of bytes copied, -1 if the end of file.
     * @exception IOException
     *                if an IO error occurs
     */

    public final int read(byte[] bytes) throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID + ".read(byte[])";
        if (Debug.isTracing()) {
            Debug.entry(id);
        }
        // The whole record goes into the internal buffer first, so the file pointer always
        // advances to the next record even when the caller's array is smaller and the rest is
        // dropped.
        int rc = _raf.read(_buffer);
        if (rc != -1) {
            int minBytesToCopy = 0;
            // The copy is the smaller of bytes read and the caller's array length; for example a
            // 100 byte record read into a 40 byte array copies 40 and returns 40.
            if( rc < bytes.length ) { minBytesToCopy = rc; }
            else { minBytesToCopy = bytes.length; }
            System.arraycopy(_buffer, 0, bytes, 0, minBytesToCopy);
            rc = minBytesToCopy;
        }
        if (Debug.isTracing()) {
            Debug.exit(id, " rc=" + rc);
        }
        return rc;
    }

    /**
     * Read fixed size record into specified array at specified offset and
     * count. If the source record is longer than <em>count</em>
     * then no error will be indicated.
     * Position to allow successive reads of records.
     * 
     * @param bytes
     *            array to read into.
     * @param offset
     *            start of area to be copied into
     * @param count
     *            maximum number of bytes to be copied
     * @return number of bytes copied, -1 if the end of file.
     * @exception IOException
     *                if an IO error occurs
     */

    public final int read(byte[] bytes, int offset, int count)
            throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".read(byte[], int, int)";
        if (Debug.isTracing()) {
            Debug.entry(id);
        }
        // Count is only a cap on the copy; the record itself is always consumed, so the pointer
        // lands on the next record however small count is.
        int rc = _raf.read(_buffer);
        if (rc != -1) {
            int minBytesToCopy = 0;
            if( rc < count ) { minBytesToCopy = rc; }
            else { minBytesToCopy = count; }
            // Offset and count are not checked here; System.arraycopy throws
            // IndexOutOfBoundsException if offset plus the copied length passes the end of bytes.
            System.arraycopy(_buffer, 0, bytes, offset, minBytesToCopy);
            rc = minBytesToCopy;
        }
        if (Debug.isTracing()) {
            Debug.exit(id, " rc=" + rc);
        }
        return rc;
    }

    /**
     * Read fixed size record into specified record.
     * Position to allow successive reads of records.
     * 
     * @param record
     *            the IRecord into which data is read.
     * @return 1 if a record was read, -1 if the end of file.
     * @exception IOException
     *                if an IO error occurs
     */

    public final int read(IRecord record) throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".read(Record)";
        if (Debug.isTracing()) {
            Debug.entry(id);
        }
        int rc = _raf.read(_buffer);
        if (rc != -1) {
            // The record receives the whole internal buffer, not just the rc bytes actually read,
            // so a short final record carries leftover bytes from an earlier read.
            record.setBytes(_buffer);
        }
        // Any positive byte count becomes 1, so callers see 1 for a record or -1 at end of file.
        if( rc > 0 ) { rc = 1; }
        if (Debug.isTracing()) {
            Debug.exit(id, " rc=" + rc);
        }
        return rc;
    }

    /**
     * Seek to specific record
     * 
     * @param recordNumber
     *            the record to seek to, first record is 0.
     */

    public final void seek(long recordNumber) throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID + ".seek(long)";
        if (Debug.isTracing()) {
            Debug.entry(id, " recordNumber=" + recordNumber);
        }
        // Record numbers start at 0, so record 3 with length 80 is byte offset 240; no check is
        // made against the file length.
        long seekBytes = recordNumber * _logicalRecordLength;
        _raf.seek(seekBytes);
        if (Debug.isTracing()) {
            Debug.exit(id, " seekBytes=" + seekBytes);
        }
    }

    /**
     * Write just as much as a fixed length record as will fit in a byte
     * array into the RecordFile. If the input array is smaller than the
     * fixed length of the FixedRecfmRandomAccessRecordFile, then the
     * record will be padded with zero bytes.
     * Position to allow successive writes of records.
     * 
     * @param bytes
     *            Array to write to the physical record.
     * @exception IOException
     *                if an IO error occurs
     */

    public final void write(byte[] bytes) throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".write(byte[])";
        byte[] emptyRecord = new byte[_logicalRecordLength];
        if (Debug.isTracing()) {
            Debug.println(id);
        }
        int minBytesToCopy = 0;
        if (bytes.length >= _logicalRecordLength) {
            minBytesToCopy = _logicalRecordLength;
        } else {
            minBytesToCopy = bytes.length;
        }
        // Clearing the shared buffer first keeps bytes from the previous record out of the padding
        // when this array is shorter than a record.
        System.arraycopy(emptyRecord, 0, _buffer, 0, _logicalRecordLength);
        // Input longer than a record is cut to the record length; shorter input is zero padded,
        // and a full record length is always written.
        System.arraycopy(bytes, 0, _buffer, 0, minBytesToCopy);
        _raf.write(_buffer);
    }

    /**
     * Write a fixed length record from a specified location in the
     * <em>bytes</em> of a specified <em>byte</em> array 
     * into the RecordFile. If <em>count</em> is less than 
     * the length of the Physical Record, then unused bytes will be 
     * set to zero.
     * Position to allow successive writes of records.
     * 
     * @exception IOException
     *                if an IO error occurs
     * @exception IllegalArgumentException
     *                if offset plus count exceeds the array length.
     */

    public final void write(byte[] bytes, int offset, int count)
            throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".write(byte[], int, int)";
        byte[] emptyRecord = new byte[_logicalRecordLength];
        if (Debug.isTracing()) {
            Debug.entry(id, " bytes=" + bytes + " offset=" + offset 
                    + " count=" + count + " _logicalRecordLength=" + _logicalRecordLength);
        }
        int minBytesToCopy = 0;
	    // The bounds check comes before any copy, so a bad offset and count throws without
	    // touching the buffer or the file.
	    if( offset + count > bytes.length )
	    {
	        throw new IllegalArgumentException( "offset=" + offset + 
	                " count=" + count );
	    }
	    else if (count <= _logicalRecordLength) {
	        minBytesToCopy = count;
	    } else {
	        minBytesToCopy = _logicalRecordLength;
	    }
        System.arraycopy(emptyRecord, 0, _buffer, 0, _logicalRecordLength);
        System.arraycopy(bytes, offset, _buffer, 0, minBytesToCopy);
        _raf.write(_buffer);
        if (Debug.isTracing()) {
            Debug.exit(id, " copied " + minBytesToCopy + " into buffer and wrote " 
                    + _logicalRecordLength + " bytes");
        }
    }

    /**
     * Write a fixed length record from the Record object
     * into the RecordFile. The record must be exactly as long as
     * the Physical Record.
     * Position to allow successive writes of records.
     * 
     * @param record
     *            the IRecord to write.
     * @exception IOException
     *                if an IO error occurs
     * @exception IllegalArgumentException
     *                if the record length differs from the logical record length.
     */

    public final void write(IRecord record) throws IOException,
            IllegalArgumentException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".write(IRecord)";
        if (Debug.isTracing()) {
            Debug.entry(id);
        }
        byte[] bytes = record.getBytes();
        // Unlike the array writes there is no padding or truncation here; the record must match
        // the length exactly or nothing is written.
        if (bytes.length != _logicalRecordLength) {
            throw new IllegalArgumentException("record=" + record);
        }
        // The record bytes go straight to the file, bypassing the internal buffer.
        _raf.write(bytes);
        if (Debug.isTracing()) {
            Debug.exit(id);
        }
    }
}
