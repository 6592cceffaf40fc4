package com.ibm.recordio.unicode;

import com.ibm.record.IRecord;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
 *
 *  Variable length record output.
 *
 *  Append vs overlay is controlled by the constructor.  The RDW is
 *  built internally.
 *
 */

public class VariableRecfmFileOutputRecordStream extends FileOutputRecordStream
        implements IConstants {
    private static final String CID = "com.ibm.recordio.unicode.VariableRecfmFileOutputRecordStream<$Revision: 1.4 $>";

    VariableRecfmFileOutputRecordStream(IRecordFile recordFile) 
            throws IOException, SecurityException {
        super(recordFile, false);
    }
    
    VariableRecfmFileOutputRecordStream(IRecordFile recordFile, boolean append) 
            throws IOException {
        super(recordFile, append);
    }
    
    /**
     * Write the bytes of the input array, up to the logical record length,
     * as one variable length record.
     * @param bytes the array from which to get the bytes to write.
     */

    public final void write(byte[] bytes) throws IOException {
        final String id = (!Debug.isTracing()) ? null
                : CID + ".write(byte[])";
        if (Debug.isTracing()) {
            Debug.entry(id, " bytes=" + bytes + " .length=" + bytes.length);
        }
        int minBytesToCopy = 0;
        int offset = 0;
        // Data longer than the logical record length is cut to that length here rather than
        // rejected.
        if( bytes.length >= _logicalRecordLength ) {
	        minBytesToCopy = _logicalRecordLength;
	    }
	    else {
	        minBytesToCopy = bytes.length;
	    }
        if( Debug.isTracing() ) {
            Debug.println(id, " minBytesToCopy=" + minBytesToCopy );	
        }	
        // Offset is always 0 here because the whole array, up to the cap, is written.
        writeNextVariableRecord( minBytesToCopy, offset, bytes );
        if (Debug.isTracing()) {
            Debug.exit(id, " wrote 4 RDW bytes " + minBytesToCopy 
                    + " data bytes in a record max size " + _logicalRecordLength + " file");
        }
    }
    
    /**
     * Write <em>count</em> bytes of the input array starting at
     * <em>offset</em>, up to the logical record length, as one variable
     * length record.
     * @param bytes the array from which to get the bytes to write.
     * @param offset the offset in the byte array.
     * @param count the amount to write.
     * @exception IllegalArgumentException if offset plus count exceeds the array length.
     */

    public final void write(byte[] bytes, int offset, int count) throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".write(byte[], int, int)";
        if (Debug.isTracing()) {
            Debug.entry(id, " bytes=" + bytes + " offset=" + offset 
                + " count=" + count + " _logicalRecordLength=" + _logicalRecordLength);
        }        
        int minBytesToCopy = 0;
        // The bounds check comes before anything is written, so a bad offset and count leaves the
        // file unchanged.
        if( offset + count > bytes.length ) {
	        throw new IllegalArgumentException( "offset=" + offset + " count=" + count );
	    }
	    else if( count <= _logicalRecordLength ) {
	        minBytesToCopy = count;
	    }
	    else {
	        minBytesToCopy = _logicalRecordLength;
	    }
        if( Debug.isTracing() ) {
            Debug.println(id, " minBytesToCopy=" + minBytesToCopy );	
        }	
        writeNextVariableRecord( minBytesToCopy, offset, bytes );
        if (Debug.isTracing()) {
            Debug.exit(id, " copied " + minBytesToCopy 
                    + " into buffer and wrote " + _logicalRecordLength + " bytes");
        }
    }
    
    /**
     * Write the bytes of the record as one variable length record.
     * An <em>IllegalArgumentException</em> will be thrown if the
     * length of the record exceeds the maximum for the file.
     * @param record the IRecord from which to get the bytes to write.
     */

    public final void write(IRecord record)
            throws IOException, IllegalArgumentException {
        final String id = (!Debug.isTracing()) ? null
                : CID + ".write(IRecord)";
        if (Debug.isTracing()) {
            Debug.entry(id);
        }
        byte[] bytes = record.getBytes();
        int bytesLength = bytes.length;
        // Only records longer than the maximum are rejected; shorter ones are written at their own
        // length with no padding.
        if (bytesLength > _logicalRecordLength) {
            throw new IllegalArgumentException("record" + record);
        }
        // After the length check, write(byte[]) never truncates, so the whole record is written.
        write(bytes);
        if (Debug.isTracing()) {
            Debug.exit(id);
        }
    }

	/**
     *  Build the RDW and writes it and the segment's data to the file.
     *
     *  @param length number of data bytes in the segment.
     *  @param offset into bytes where the data starts
	 *  @param bytes from which to write
     *  @exception IOException if an error occurs.
     */

    private final void writeNextVariableRecord(int length, int offset, byte[] bytes) throws IOException {
        final String id = (!Debug.isTracing()) ? null : CID
                + ".writeNextVariableRecord(int,int,byte[])";
        if (Debug.isTracing()) {
            Debug.entry(id, " length=" + length + " offset=" + offset 
                    + " bytes=" + bytes + " .length=" + bytes.length);
        }
        // The RDW and data are built into one array and written in a single call, so the header
        // and its data are never written apart.
        byte[] recordBytes = RecordFile.initBytes(length, offset, bytes);
        if (Debug.isTracing()) {
            Debug.println(id, " recordBytes="+recordBytes + " .length=" + recordBytes.length);
        }
		_fos.write(recordBytes);
        if (Debug.isTracing()) {
            Debug.exit(id);
        }
    }
}
