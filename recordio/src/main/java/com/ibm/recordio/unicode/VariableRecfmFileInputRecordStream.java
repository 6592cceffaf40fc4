package com.ibm.recordio.unicode;

import com.ibm.record.IRecord;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *  Variable length record input.
 *
 *  RDW is four bytes and only variable bytes are read.  No padding appears
 *  on the file.
 *
 */

public class VariableRecfmFileInputRecordStream extends FileInputRecordStream
        implements IConstants {
    private static final String CID = "com.ibm.recordio.unicode.VariableRecfmFileInputRecordStream<$Revision: 1.3 $>";

    VariableRecfmFileInputRecordStream(IRecordFile recordFile)
            throws FileNotFoundException {
        super(recordFile);
    }

    /**
     *  Read bytes from the file into the supplied array.
     *
     *  @param callerBytes where to put the data.
     *  @returns the count of bytes read.
     *  @exception IOException if the read fails.
     */

    public final int read(byte[] callerBytes) throws IOException {
        final String id = (!Debug.isTracing()) ? null
                : CID + ".read(byte[])";
        if (Debug.isTracing()) {
            Debug.entry(id, " callerBytes=" + callerBytes);
        }        
        // The whole caller array is offered as the copy limit; the return value is still the
        // record length from the file, which may exceed what was copied.
        int callerBytesLength = callerBytes.length;
        int fisReadRc = readNextVariableRecord(_buffer);
        if (fisReadRc != -1) {
            RecordFile.copyRecordBytes(_buffer, 0, fisReadRc,
                    callerBytes, 0, callerBytesLength);
        }
        if (Debug.isTracing()) {
            Debug.exit(id, " fisReadRc=" + fisReadRc);           
        }
        return fisReadRc;
    }
    
	/**
     *  Read bytes from the file into the supplied array.
     *
     *  @param callerBytes where to put the data.
     *  @param callerOffset offset in callerBytes to place data.
     *  @param callerLength count of bytes to try to read.
     *  @returns count of bytes read.
     *  @exception IOException if the read fails.
     *
	 * Read variable record into specified array at specified offset and
	 * length. If the source record is longer than <em>callerLength</em>
	 * then no error will be indicated.
	 *
    */

    public final int read(byte[] callerBytes, int callerOffset, int callerLength)
            throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".read(byte[],int,int)";
        if (Debug.isTracing()) {
            Debug.entry(id, " callerBytes=" + callerBytes
                + " callerOffset=" + callerOffset + " callerLength=" + callerLength);
        }
        // The full record is always consumed, so the next call starts on the next record even if
        // callerLength cut this one short.
        int fisReadRc = readNextVariableRecord(_buffer);
        if (fisReadRc != -1) {
            RecordFile.copyRecordBytes(_buffer, 0, fisReadRc,
                    callerBytes, callerOffset, callerLength );
        }
        if (Debug.isTracing()) {
            Debug.exit(id, " result=" + fisReadRc);
        }
        return fisReadRc;
    }

    /**
     *  Read bytes from the file into the supplied IRecord.  An exact
     *  byte array sized to the physical length is built and used to 
     *  set the bytes in the caller's record.
     *
     *  @param record where to put the data.
     *  @returns 1 if data read, -1 if EOF.
     *  @exception IOException if the read fails.
     */

    public final int read(IRecord record)
            throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".read(IRecord)";
        if (Debug.isTracing()) {
            Debug.entry(id, " record=" + record);
        }
        int fisReadRc = readNextVariableRecord(_buffer);
		if( fisReadRc != -1 ) {
			// An array sized to the data length means the record gets exactly this record's bytes,
			// not the trailing contents of the shared buffer.
			byte[] dataBytes = new byte[ fisReadRc ];
            RecordFile.copyRecordBytes(_buffer, 0, fisReadRc,
                    dataBytes, 0, fisReadRc );
			record.setBytes(dataBytes);
		}
        // Positive byte counts become 1; a zero length record yields 0, not 1.
        if( fisReadRc > 0 ) { fisReadRc = 1; }
        if (Debug.isTracing()) {
            Debug.exit(id, "fisReadRc = " + fisReadRc);
        }
        return fisReadRc;        
    }    

    /**
     * Read the record into a buffer. 
     * @return the number of bytes read, -1 if EOF
     * @exception IOException if an error occurs.
     */

    private final int readNextVariableRecord(byte[] bytes) throws IOException {
        // Each record starts with its 4 byte RDW; only the header read tests for end of file, and
        // the data size comes from that header.
        int fisReadRc = _fis.read(_header);
        int recordLength = 0;
		if( fisReadRc != -1 ) {
		    recordLength = RecordFile.getDataSize(_header);
            fisReadRc = _fis.read(bytes, 0, recordLength);
            // A data read shorter than the RDW length, such as a file cut mid-record, is passed to
            // the consistency check rather than returned as a short record.
            RecordFile.checkConsistency( recordLength, fisReadRc );
		}
		return fisReadRc;
    }
}
