package com.ibm.recordio.os390nonvsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
 * Random access over a fixed-format record file. Every record is _logicalRecordLength bytes, so
 * writes pad or truncate to that size and each read returns at most one record.
 */
public class FixedRecfmRandomAccessRecordFile extends RandomAccessRecordFile implements IConstants, IRandomAccessRecordFile {
	
    private static final String CID = "com.ibm.recordio.os390nonvsam.FixedRecfmRandomAccessRecordFile<$Revision: 1.48 $>";
    
    FixedRecfmRandomAccessRecordFile(IRecordFile file, String mode) throws IOException, IllegalArgumentException, SecurityException {
        super(file, mode);
        // all initialization done by super class
    }

    /**
	 * @throws IOException if an IOException occurs.
	 */
	public final void positionFirst() throws IOException
	{
		// The method name is built only while tracing, so untraced calls do no string
		// concatenation.
		final String m = Debug.isTracing() ? CID + ".positionFirst()" : null;
		if(Debug.isTracing()) Debug.entry(m);
		
		// The tracing flag is read once and handed to the native layer for this call.
		boolean tracing = Debug.isTracing();
		
		try
		{
			// Native failures arrive as NativeException and leave this method through rethrow().
			NativeSeqFile.positionCursorBeforeFirst(_token, _errorObject, tracing);
		}
		catch (NativeException ne)
		{
			ne.rethrow();
		}
	
		if(Debug.isTracing()) Debug.exit(m);
	}

	/**
	 * @throws IOException if an IOException occurs.
	 */
	public final void positionLast() throws IOException
	{
		final String m = Debug.isTracing() ? CID + ".positionLast()" : null;
		if(Debug.isTracing()) Debug.entry(m);
		
		boolean tracing = Debug.isTracing();
		
		try
		{
			NativeSeqFile.positionCursorAfterLast(_token, _errorObject, tracing);
		}
		catch (NativeException ne)
		{
			ne.rethrow();
		}

		if(Debug.isTracing()) Debug.exit(m);
	}

	/**
	 * @throws IOException if an IOException occurs.
	 */
	public final void positionNext() throws IOException
	{
		final String m = Debug.isTracing() ? CID + ".positionNext()" : null;
		if(Debug.isTracing()) Debug.entry(m);

		boolean tracing = Debug.isTracing();
		
		try
		{
			NativeSeqFile.positionCursorNext(_token, _errorObject, tracing);
		}
		catch (NativeException ne)
		{
			ne.rethrow();
		}

		if(Debug.isTracing()) Debug.exit(m);
	}

	public final void positionPrevious() throws IOException
	{
		final String m = Debug.isTracing() ? CID + ".positionPrevious()" : null;
		if(Debug.isTracing()) Debug.entry(m);

		boolean tracing = Debug.isTracing();
		
		try
		{
			NativeSeqFile.positionCursorPrevious(_token, _errorObject, tracing);
		}
		catch (NativeException ne)
		{
			ne.rethrow();
		}
		
		if(Debug.isTracing()) Debug.exit(m);
	}

	/**
	 * Reads the next record starting at the current position and places it into
	 * the buffer.  If the buffer's length is less than that of logicalRecordLength,
	 * the data is truncated.
	 *
	 * @param buf the buffer to write data into
	 * @return int the number of bytes read into the buffer.
	 * @throws IOException an I/O error occurred
	 */
	public final int read(byte buf[]) throws IOException
	{
		final String m = Debug.isTracing() ? CID + ".read(byte[])" : null;
		if(Debug.isTracing()) Debug.entry(m);

		boolean tracing = Debug.isTracing();
		int rc = 0;
		
		try
		{
			// A result of -1 skips the copy and is returned unchanged, leaving buf untouched.
			// Otherwise rc is the native byte count for the record.
			rc = NativeSeqFile.readNext(_buffer, _token, _errorObject.getErrorCheckerToken(), _errorObject, tracing);
			if (rc != -1) {
				// The copy stops at the smaller of the record and buf. For an 80-byte record and a
				// 50-byte buf, 50 bytes are copied, 50 is returned and the last 30 bytes of the
				// record are lost.
				final int minBytesToCopy = rc < buf.length ? rc : buf.length;
                System.arraycopy(_buffer,0,buf,0,minBytesToCopy);
                rc = minBytesToCopy;
			}
		}
		catch (NativeException ne)
		{
			ne.rethrow();
		}

		if(Debug.isTracing()) Debug.exit(m, " rc=" +rc);
		return rc;
	}

	/**
	 * Reads the next record starting at the current position and places it into
	 * the buffer.
	 *
	 * @param buf the buffer to write data into
	 * @param offset the offset of the buffer into which the data should be
	 * read.
	 * @param n the maximum number of bytes to read.
	 * @return int the number of bytes read into the buffer.
	 */
	public int read(byte buf[], int offset, int n) throws IOException
	{
		final String m = Debug.isTracing() ? CID + ".read(byte[],int,int)" : null;
		if(Debug.isTracing()) Debug.entry(m);

		int rc = 0;
		boolean tracing = Debug.isTracing();
		
		try
		{
			rc = NativeSeqFile.readNext(_buffer, _token, _errorObject.getErrorCheckerToken(), _errorObject, tracing);
			if (rc != -1) {
                // The copy is capped by n only, starting at offset. For an 80-byte record and n of
                // 100, 80 bytes land at buf[offset..offset+79].
                final int minBytesToCopy = rc < n ? rc : n;
                System.arraycopy(_buffer,0,buf,offset,minBytesToCopy);
                rc = minBytesToCopy;
			}
		}
		catch (NativeException ne)
		{
			ne.rethrow();
		}
		
		if(Debug.isTracing()) Debug.exit(m, " rc=" +rc);
		return rc;
	}

	/**
	 * Reads the next record starting at the current position into the buffer of
	 * record.
	 *
	 * @param rec the record to get the next record.
	 * @return int 1 if a record was read, otherwise the value returned by the
	 * native read.
	 * @throws IOException an I/O error occurred.
	 */
	public final int read(IRecord rec) throws IOException
	{
		final String m = Debug.isTracing() ? CID + ".read(Record)" : null;
		if(Debug.isTracing()) Debug.entry(m);

		boolean tracing = Debug.isTracing();
		int rc = 0;

		try
		{
			rc = NativeSeqFile.readNext(_buffer, _token, _errorObject.getErrorCheckerToken(), _errorObject, tracing);
		}
		catch (NativeException ne)
		{
			ne.rethrow();
		}
		
		// setBytes receives the whole _buffer, not just the rc bytes the native read reported.
		if (rc != -1)
		{
			rec.setBytes(_buffer);
		}
		
		// Any positive count is reported as 1, while 0 and -1 pass through unchanged.
		if (rc > 0) {	//call succeeded?
			rc = 1;	//return 1 if success
		}
		
		if(Debug.isTracing()) Debug.exit(m, " rc=" +rc);
		return rc;
	}

	/**
	 * @throws IllegalArgumentException if recordNumber is not between
	 * 0 and 2147483647.
	 */
	public final void seek(long recordNumber) throws IOException
	{
		final String m = Debug.isTracing() ? CID + ".seek(long)" : null;
		if(Debug.isTracing()) Debug.entry(m);
		
		boolean tracing = Debug.isTracing();
		
		// This check must come before the narrowing cast below. Without it, 2147483648L would
		// become -2147483648.
		if (recordNumber < 0 || recordNumber > Integer.MAX_VALUE)
		{
			throw new IllegalArgumentException("recordNumber=" + recordNumber);
		}
		
		final int pos = (int)recordNumber;

		try
		{
			NativeSeqFile.seek(_token, pos, _errorObject, tracing);
		}
		catch (NativeException ne)
		{
			ne.rethrow();
		}
		
		if(Debug.isTracing()) Debug.exit(m);
	}

	/**
	 * Writes the contents of buf.  If the length of buf is less than logical
	 * record length, the record will be padded with zeroes.
	 *
	 * @param buf the buffer to write.
	 */
	public final void write(byte buf[]) throws IOException
	{
		final String m = Debug.isTracing() ? CID + ".write(byte[])" : null;
		final byte[] emptyRecord = new byte[_logicalRecordLength];
		
		if(Debug.isTracing()) Debug.entry(m);

		boolean tracing = Debug.isTracing();
			
		// _buffer is shared with reads and earlier writes, so it is zeroed before the copy.
		// Otherwise a shorter record would carry the tail of the previous one.
		int minBytesToCopy = 0;
		// With _logicalRecordLength 80, a 30-byte buf fills bytes 0-29 and leaves 30-79 zero. A
		// 100-byte buf has only its first 80 bytes written.
		if (buf.length >= _logicalRecordLength) {
            minBytesToCopy = _logicalRecordLength;
		}
		else {
            minBytesToCopy = buf.length;
		}

		// clear the buffer with zeroes
        System.arraycopy(emptyRecord, 0, _buffer, 0, _logicalRecordLength);
        
		// copy bytes
        System.arraycopy(buf, 0, _buffer, 0, minBytesToCopy);

		try
		{
			NativeSeqFile.write(_buffer, _token, _errorObject.getErrorCheckerToken(), _errorObject, tracing);
		}
		catch (NativeException ne)
		{
			ne.rethrow();
		}
		
		if(Debug.isTracing()) Debug.exit(m);
	}

	/**
	 * Writes the contents of buf.  If the length of buf is less than logical
	 * record length, the record will be padded with zeroes.
	 *
	 * @param buf the buffer to write.
	 */
	public void write(byte buf[], int offset, int count) throws IOException
	{
		final String m = Debug.isTracing() ? CID + ".write(byte[],int,int)" : null;
		final byte[] emptyRecord = new byte[_logicalRecordLength];
		
		if(Debug.isTracing()) Debug.entry(m, " bytes=" + buf
				+ " offset=" + offset
				+ " count=" + count
				+ " _logicalRecordLength=" + _logicalRecordLength);

		int minBytesToCopy = 0;
		// The slice offset..offset+count must fit inside buf. If it does not,
		// IllegalArgumentException is thrown and nothing is written.
		if ((offset+count)<=buf.length) {

			// A count larger than one record is cut to _logicalRecordLength. With a record length
			// of 80 and a count of 120, bytes offset+80 onward are dropped.
			if (count <= _logicalRecordLength) {
                minBytesToCopy = count;
			}
			else {
                minBytesToCopy = _logicalRecordLength;
			}

			// clear the buffer with zeroes
            System.arraycopy(emptyRecord, 0, _buffer, 0, _logicalRecordLength);
            
		    // copy bytes
            System.arraycopy(buf, offset, _buffer, 0, minBytesToCopy);

		    try
		    {
			    NativeSeqFile.write(_buffer, _token, _errorObject.getErrorCheckerToken(), _errorObject, Debug.isTracing());
		    }
		    catch (NativeException ne)
		    {
			    ne.rethrow();
		    }
		}
		else {
		    throw new IllegalArgumentException("offset="+offset+" count="+count);
		}
		if(Debug.isTracing()) Debug.exit(m, " copied "+minBytesToCopy+" into buffer and wrote "+_logicalRecordLength+" bytes");
	}

	/**
	 * Writes the contents of rec at the current position.  If the length
	 * of the contents of rec is less than logical record length, the
	 * record is padded with zeroes; if it is greater, it is truncated.
	 *
	 * @throws IOException an I/O error occurred.
	 */
	public final void write(IRecord rec) throws IOException, IllegalArgumentException
	{
		final String m = Debug.isTracing() ? CID + ".write(Record)" : null;
		final byte[] emptyRecord = new byte[_logicalRecordLength];
		
		if(Debug.isTracing()) Debug.entry(m);

		boolean tracing = Debug.isTracing();
		byte[] buf = null;

		// The bytes of rec are padded or truncated to one record exactly as in write(byte[]).
		buf = rec.getBytes();

		int minBytesToCopy = 0;
		if (buf.length >= _logicalRecordLength) {
            minBytesToCopy = _logicalRecordLength;
		}
		else {
            minBytesToCopy = buf.length;
		}

		// clear the buffer with zeroes
        System.arraycopy(emptyRecord, 0, _buffer, 0, _logicalRecordLength);
        
		// copy bytes
        System.arraycopy(buf, 0, _buffer, 0, minBytesToCopy);

		try
		{
			NativeSeqFile.write(_buffer, _token, _errorObject.getErrorCheckerToken(), _errorObject, tracing);
		}
		catch (NativeException ne)
		{
			ne.rethrow();
		}

		if(Debug.isTracing()) Debug.exit(m);
	}
}
