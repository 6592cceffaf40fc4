package com.ibm.recordio.os390nonvsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
 * Random access record file for variable record format files working in
 * native mode on z/OS.
 */
public class VariableRecfmRandomAccessRecordFile
    extends RandomAccessRecordFile
    implements IConstants, IRandomAccessRecordFile
{

    /**
     * Class id that every method prefixes to its trace id, so trace lines name this class and
     * method.
     */
    private static final String CID = "com.ibm.recordio.os390nonvsam." +
        "VariableRecfmRandomAccessRecordFile<$Revision: 1.48 $>";

    /* constructor */

    /**
     * @param recordFile
     *            the record file to open
     *
     * @param mode
     *            the open mode
     *
     * @throws IOException
     *             if the file cannot be opened
     *
     * @throws IllegalArgumentException
     *             if an argument is not accepted
     *
     * @throws SecurityException
     *             if insufficient permission
     */
    VariableRecfmRandomAccessRecordFile( IRecordFile recordFile, String mode )
        throws IOException, IllegalArgumentException, SecurityException
    {

        super( recordFile, mode );
    }

    /* instance methods */

    /**
     * Positions this before the position of the first record in file.<br>
     *
     * @throws IOException
     *             if the native call fails
     */
    public final void positionFirst()
        throws IOException
    {
        // The id string is built only while tracing, so untraced calls skip the concatenation.
        String id = Debug.isTracing() ? CID + ".positionFirst()" : null;
        if (Debug.isTracing())
            Debug.entry( id );

        try {
            NativeSeqFile.positionCursorBeforeFirst(
                _token,
                _errorObject, Debug.isTracing()

            );
        } catch (NativeException ne) {
            ne.rethrow();
        } // end of catch

        if (Debug.isTracing())
            Debug.exit( id );
    }

    /**
     * Positions this after the position of the last record in file.<br>
     *
     * @throws IOException
     *             if the native call fails
     */
    public final void positionLast()
        throws IOException
    {
        String id = Debug.isTracing() ? CID + ".positionLast()" : null;
        if (Debug.isTracing())
            Debug.entry( id );
        try {
            NativeSeqFile.positionCursorAfterLast(
                _token,
                _errorObject, Debug.isTracing()

            );
        } catch (NativeException ne) {
            ne.rethrow();
        } // end of catch
        if (Debug.isTracing())
            Debug.exit( id );
    }

    /**
     * Positions this onto next record<br>
     *
     * @throws IOException
     *             if the native call fails
     */
    public final void positionNext()
        throws IOException
    {
        String id = Debug.isTracing() ? CID + ".positionNext()" : null;
        if (Debug.isTracing())
            Debug.entry( id );
        try {
            NativeSeqFile.positionCursorNext(

                _token,
                _errorObject, Debug.isTracing()

            );
        } catch (NativeException ne) {
            ne.rethrow();
        }
        if (Debug.isTracing())
            Debug.exit( id );
    }

    /**
     * Positions this onto previous record<br>
     *
     * @throws IOException
     *             if the native call fails
     */
    public final void positionPrevious()
        throws IOException
    {
        String id = Debug.isTracing() ? CID + ".positionPrevious()" : null;
        if (Debug.isTracing())
            Debug.entry( id );
        try {
            NativeSeqFile.positionCursorPrevious(
                _token,
                _errorObject, Debug.isTracing()

            );
        } catch (NativeException ne) {
            ne.rethrow();
        } // end of catch
        if (Debug.isTracing())
            Debug.exit( id );
    }

    /**
     * Returns number of bytes read<br>
     * In a variable length record file if length of parameter byte array is
     * less than the record length data is truncated and no exception is thrown!
     *
     * @param bytes
     *            Byte array to be filled with record data<br>
     *            Must be logical format, no carriage control characters<br>
     *
     * @return number of bytes read (-1 if EOF)
     *
     * @throws IOException
     *             if the native call fails
     */
    public final int read( byte[] bytes )
        throws IOException
    {
        String id = Debug.isTracing() ? CID + ".read(byte[])" : null;
        if (Debug.isTracing())
            Debug.entry( id, " bytes=" + bytes );
        // The whole array from index 0 is the copy target; its length is the copy limit.
        int bytesLength = bytes.length;
        int rc = 0;
        try {
            // Every read overwrites the shared _buffer, so data from an earlier read does not
            // survive the next call.
            rc = NativeSeqFile.readNext(
                _buffer,
                _token,
                _errorObject.getErrorCheckerToken(),
                _errorObject,
                Debug.isTracing()

            );
            // On EOF (-1) nothing is copied and the caller's array keeps its old contents. rc is
            // the native read count, not the number of bytes copied, so it can exceed bytes.length
            // when the record is cut short.
            if (rc != -1)

                RecordFile.copyRecordBytes(
                    _buffer, 0, rc, bytes, 0, bytesLength
                );

        } catch (NativeException ne) {
            if (Debug.isTracing())
                Debug.println( id, "caught ne=" + ne );

            if (Debug.isTracing())
                Debug.println( id, " ne=" + ne );
            ne.rethrow();
        } // end of catch
          // if record size is > bytes.length
          // the record is truncated
          // note: this does not throw exception
        if (Debug.isTracing())
            Debug.exit( id, " rc=" + rc );
        return rc;
    }

	/**
	 * Reads the next record into the given part of the caller's array.
	 * 
	 * @return number of bytes read (-1 if EOF)
	 */
	public int read(byte[] callerBytes, int callerOffset, int callerLength)
			throws IOException {
		String id = Debug.isTracing() ? CID + ".read(byte[],int,int)" : null;
		if (Debug.isTracing())
			Debug.entry(id, "callerBytes=" + callerBytes + " callerOffset="
					+ callerOffset + "callerLength=" + callerLength);

		int rc = 0;
		try {
			rc = NativeSeqFile.readNext(_buffer, _token, _errorObject
					.getErrorCheckerToken(), _errorObject, Debug.isTracing());
			// Same as read(byte[]), but only callerLength bytes from callerOffset are filled; rc
			// can be larger than callerLength when the record is truncated.
			if (rc != -1) {
				RecordFile.copyRecordBytes(_buffer, 0, rc, callerBytes,
						callerOffset, callerLength);
			}
		} // end of try
		catch (NativeException ne) {
			ne.rethrow();
		} // end of catch

		// if record size is > bytes.length
		// the record is truncated
		// note: this does not throw exception
		if (Debug.isTracing())
			Debug.exit(id, " rc=" + rc);
		return rc;
	}

	/**
	 * Reads the next record into the given record.
	 * 
	 * @param record
	 *            Record to be filled with record data<br>
	 *            Must be in logical format, no carriage control characters<br>
	 * 
	 * @return -1 if EOF, 0 reserved, 1 if something was read.
	 * 
	 * @throws IOException
	 *             if the native call fails
	 */
	public final int read(IRecord record) throws IOException {
		String id = Debug.isTracing() ? CID + ".read(Record)" : null;
		if (Debug.isTracing())
			Debug.entry(id);

		int rc = 0;
		try {
			rc = NativeSeqFile.readNext(_buffer, _token, _errorObject
					.getErrorCheckerToken(), _errorObject, Debug.isTracing());
		} catch (NativeException ne) {
			ne.rethrow();
		} // end of catch

		// A zero-length record leaves rc at 0, the value the javadoc calls reserved, yet the
		// record is still set from _buffer.
		if (rc != -1) {
			byte[] recordBytes = new byte[rc];
			System.arraycopy(_buffer, 0, recordBytes, 0, rc);
			record.setBytes(recordBytes);
		}

		// any positive byte count is reported as 1
		if (rc > 0)
			rc = 1;

		if (Debug.isTracing())
			Debug.exit(id, " rc=" + rc);

		return rc;
	}

    /**
     * Positions this at the given record number.
     *
     * @throws IllegalArgumentException
     *             if recordNumber>Integer.MAX_VALUE or <0
     * @throws IOException
     *             if the native call fails
     */
    public final void seek( long recordNumber )
        throws IOException
    {
        String id = Debug.isTracing() ? CID + ".seek(long)" : null;
        if (Debug.isTracing())
            Debug.entry( id );

        // The native seek takes an int, so only 0..Integer.MAX_VALUE may be cast. For example,
        // 2147483648L is rejected here rather than wrapping to a negative position.
        if (
            recordNumber >= 0 &&
                recordNumber <= Integer.MAX_VALUE
            ) {
            int pos = (int)recordNumber;
            try {
                NativeSeqFile.seek(
                    _token,
                    pos,
                    _errorObject, Debug.isTracing()

                );
            } catch (NativeException ne) {
                ne.rethrow();
            } // end of catch
            if (Debug.isTracing())
                Debug.exit( id );
        } else {
            throw new IllegalArgumentException( "recordNumber=" + recordNumber );
        }
    }

    /**
     * Writes a new record. Data longer than the logical record length minus
     * the 4 byte record descriptor is truncated.
     *
     * @param bytes
     *            byte array to be written<br>
     *            Must be in logical format, no carriage control characters<br>
     *
     * @throws IOException
     *             if the native call fails
     */
    public final void write( byte[] bytes )
        throws IOException
    {
        String id = Debug.isTracing() ? CID + ".write(byte[])" : null;
        if (Debug.isTracing())
            Debug.entry(
                id, " bytes=" + bytes + ".length=" + bytes.length

            );

        int minBytesToCopy = 0;
        // The 4 byte record descriptor is not data, so at most _logicalRecordLength - 4 bytes fit.
        // With a logical record length of 84, a 100 byte array writes 80 bytes and a 50 byte array
        // writes 50.
        if (bytes.length >= _logicalRecordLength - 4)
            minBytesToCopy = _logicalRecordLength - 4;
        else
            minBytesToCopy = bytes.length;

        // An array of exactly minBytesToCopy bytes, so the native write gets only the data for
        // this record and never the caller's extra bytes.
        byte[] recordBytes = new byte[minBytesToCopy];
        System.arraycopy( bytes, 0, recordBytes, 0, minBytesToCopy );

        if (Debug.isTracing())
            Debug.println( id, "minBytesToCopy=" + minBytesToCopy );
        try {
            NativeSeqFile.write(
                recordBytes,
                _token,
                _errorObject.getErrorCheckerToken(),
                _errorObject,
                Debug.isTracing()

            );

        } catch (NativeException ne) {
            ne.rethrow();
        }
        if (Debug.isTracing())
            Debug.exit(
                id,
                " wrote " +
                    minBytesToCopy +
                    " data bytes" +
                    " in a record max size" +
                    _logicalRecordLength +
                    " file"
            );
    }

    /**
     * Writes count bytes starting at offset as a new record, truncated to the
     * logical record length minus the 4 byte record descriptor.
     *
     * @throws IllegalArgumentException
     *             if offset + count exceeds the array length
     */
    public void write( byte[] bytes, int offset, int count )
        throws IOException
    {
        String id = Debug.isTracing() ? CID + ".write(byte[],int,int)" : null;
        if (Debug.isTracing())
            Debug.entry(
                id,
                " bytes=" + bytes +
                    " offset=" + offset +
                    " count=" + count +
                    " _logicalRecordLength=" + _logicalRecordLength
            );
        // Ranges running past the end of the array are rejected before anything is written.
        if (offset + count <= bytes.length) {
            int minBytesToCopy = 0;
            // Same limit as write(byte[]). With a logical record length of 84, count 100 writes
            // the 80 bytes from offset and count 30 writes 30.
            if (count <= _logicalRecordLength - 4) {
                minBytesToCopy = count;
            } else {
                minBytesToCopy = _logicalRecordLength - 4;
            }
            byte[] recordBytes = new byte[minBytesToCopy];
            System.arraycopy( bytes, offset, recordBytes, 0, minBytesToCopy );
            try {
                NativeSeqFile.write(
                    recordBytes,
                    _token,
                    _errorObject.getErrorCheckerToken(),
                    _errorObject,
                    Debug.isTracing()

                );
            } catch (NativeException ne) {
                ne.rethrow();
            }
            if (Debug.isTracing())
                Debug.exit(
                    id,
                    " copied " +
                        minBytesToCopy +
                        " into buffer and wrote " +
                        _logicalRecordLength +
                        " bytes"
                );
        } else {
            throw new IllegalArgumentException( "offset=" + offset + " count=" + count );
        }

    }

    /**
     * Writes a new record.
     *
     * @param record
     *            record to be written<br>
     *            Must be in logical format, no carriage control characters<br>
     *
     * @throws IllegalArgumentException
     *             if the record is longer than the logical record length minus
     *             the 4 byte record descriptor
     * @throws IOException
     *             if the native call fails
     */
    public final void write( IRecord record )
        throws IOException, IllegalArgumentException
    {
        String id = Debug.isTracing() ? CID + ".write(Record)" : null;
        if (Debug.isTracing())
            Debug.entry( id );
        byte[] buf = record.getBytes();
        // Unlike the byte[] overloads, a record that is too long is rejected rather than
        // truncated. With a logical record length of 84, an 81 byte record throws.
        if (buf.length > _logicalRecordLength - 4) {
            throw new IllegalArgumentException( "record=" + record );
        }
        NativeSeqFile.write(
            buf,
            _token,
            _errorObject.getErrorCheckerToken(),
            _errorObject, Debug.isTracing()
        );

        if (Debug.isTracing())
            Debug.exit( id );
    }
}
