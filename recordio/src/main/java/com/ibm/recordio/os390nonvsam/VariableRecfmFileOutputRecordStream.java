package com.ibm.recordio.os390nonvsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.IFileOutputRecordStream;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
 * Builds one VB block at a time in _buffer: a 4-byte BDW slot, then for each record a 4-byte RDW
 * and its data. The block is written with writeBlockVb once the next record would not fit.
 * _recordIncrementor counts the records in the current block and is reset on each flush.
 */
public class VariableRecfmFileOutputRecordStream extends FileOutputRecordStream implements IConstants, IFileOutputRecordStream {
    private static final String CID = "com.ibm.recordio.os390nonvsam.VariableRecfmFileOutputRecordStream<$Revision: 1.4 $>";

    VariableRecfmFileOutputRecordStream(IRecordFile recordFile) throws IOException {
        super(recordFile, false);
    }

    VariableRecfmFileOutputRecordStream(IRecordFile recordFile, boolean append) throws IOException {
        super(recordFile, append);
    }

    /**
     * The RDW takes 4 bytes of the logical record length, so data beyond _logicalRecordLength - 4
     * is dropped. With LRECL 84, a 100-byte array yields an 80-byte record.
     */
    public final void write(byte[] bytes) throws IOException {
        final String METHOD_NAME = CID + ".write(byte[])";
        final String id = Debug.isTracing() ? METHOD_NAME : null;
        if (Debug.isTracing()) Debug.entry(id);
        if (Debug.isTracing()) Debug.entry(id, " bytes=" + bytes + " .length=" + bytes.length);
        // 4 bytes of each record go to the record descriptor word (RDW)
        int minBytesToCopy = 0;
        int bufferSize = 0;

        byte[] rdw = new byte[4];
        byte[] bdw = new byte[4];

        if (Debug.isTracing()) Debug.println(id, "bytes.length=" + bytes.length);

        if (bytes.length >= (_logicalRecordLength - 4)) {
            minBytesToCopy = (_logicalRecordLength - 4);
        }
        else {
            minBytesToCopy = bytes.length;
        }

        bufferSize = _buffer.size();
        // The flush happens only when the buffer plus this record and its RDW would pass the block
        // size. With a block size of 6144 and 6100 bytes buffered, 40 data bytes (6144) still fit,
        // but 41 force a flush.
        if ((_logicalBlockSize) < (bufferSize + minBytesToCopy + 4)) {
            //
            // writing record would exceed max block size
            // set the block descriptor word
            // and flush the i/o buffer back to the file
            //
            try {
                // bufferSize already includes the 4-byte BDW slot, so the BDW length covers the
                // whole block. Only the copy in buf is patched, not _buffer.
                byte[] buf = _buffer.toByteArray();
                /* set the block descriptor word (BDW) into the bdw array */
                setDataSize(bdw, bufferSize);
                /* put bdw into buffer */
                System.arraycopy(bdw, 0, buf, 0, 4);
                //
                // now write out i/o buffer
                //
                _buffer.reset();
                NativeSeqFile.writeBlockVb(buf, _token, _errorObject.getErrorCheckerToken(), _errorObject, Debug.isTracing());
                //
                // reset record incrementor to start over at 0
                _recordIncrementor = 0;
            } catch (NativeException ne) {
                ne.rethrow();
            }
        }

        bufferSize = _buffer.size();
        if (Debug.isTracing()) Debug.entry(id, " bufferSize=" + bufferSize);

        //
        // now we need to add the length of the 
        // new record to the buffer
        //
        // count of bytes used in buffer at this time
        //
        // if first write this block
        // add the block descriptor word (BDW) aka block size for this block
        //

        if (bufferSize == 0) {
            // This BDW is only a placeholder. It holds zeros for the first block or the previous
            // block's length after a flush, and it is overwritten when this block is flushed.
            _buffer.write(bdw, 0, 4);
        }

        //
        // add this record length
        //

        /* set the record descriptor word (RDW) of this record into the rdw array */
        setDataSize(rdw, minBytesToCopy + 4);

        /* put rdw in buffer*/
        _buffer.write(rdw, 0, 4);

        /*store the record data into buffer */
        _buffer.write(bytes, 0, minBytesToCopy);

        _recordIncrementor = _recordIncrementor + 1;

        if (Debug.isTracing()) Debug.println(id, "_recordIncrementor=" + _recordIncrementor);

        if (Debug.isTracing()) Debug.exit(id, " wrote " + minBytesToCopy + "data bytes in a record max size"
                                              + _logicalRecordLength + "file");
    }

    /**
     * Throws IllegalArgumentException when offset+count runs past the end of bytes. A negative
     * offset copies from index 0. count is cut to _logicalRecordLength - 4, as in write(byte[]).
     */
    public final void write(byte[] bytes, int offset, int count) throws IOException {
        final String METHOD_NAME = CID + ".write(byte[],int,int)";
        final String id = Debug.isTracing() ? METHOD_NAME : null;

        if (Debug.isTracing()) Debug.entry(id, " bytes=" + bytes + " offset=" + offset
                                               + " count=" + count
                                               + " _logicalRecordLength="
                                               + _logicalRecordLength);

        int minBytesToCopy = 0;
        int bufferSize = 0;

        byte[] rdw = new byte[4];
        byte[] bdw = new byte[4];

        if ((offset + count) <= bytes.length) {
            if ((count) <= (_logicalRecordLength - 4)) {
                minBytesToCopy = (count);
            }
            else {
                minBytesToCopy = (_logicalRecordLength - 4);
            }

            //
            // copy over minBytesToCopy to the outputbuffer
            //
            bufferSize = _buffer.size();
            if ((_logicalBlockSize) < (bufferSize + minBytesToCopy + 4)) {
                //
                // writing record would exceed max block size
                // set the block descriptor word
                // and flush the i/o buffer back to the file
                //
                try {
                    byte[] buf = _buffer.toByteArray();
                    /* set the block descriptor word (BDW) into the bdw array */
                    setDataSize(bdw, bufferSize);
                    /* put bdw into buffer */
                    System.arraycopy(bdw, 0, buf, 0, 4);
                    //
                    // now write out i/o buffer
                    //
                    _buffer.reset();
                    NativeSeqFile.writeBlockVb(buf, _token, _errorObject.getErrorCheckerToken(), _errorObject, Debug.isTracing());
                    //
                    // reset record incrementor to start over at 0
                    _recordIncrementor = 0;
                } catch (NativeException ne) {
                    ne.rethrow();
                }
            }

            //
            // count of data in buffer
            //
            bufferSize = _buffer.size();
            if (Debug.isTracing()) Debug.entry(id, " bufferSize=" + bufferSize);
            //
            // now we need to add the length of the 
            // new record to the buffer
            //
            //
            // if first write this block
            // set the block descriptor word (BDW) aka block size for this block
            //

            if (bufferSize == 0) {
                _buffer.write(bdw, 0, 4);
            }
            //
            // add this record length
            //
            //
            /* set the record descriptor word (RDW) of this record into the rdw array */
            setDataSize(rdw, minBytesToCopy + 4);
            _buffer.write(rdw, 0, 4);
            /*store the record data into buffer */
            _buffer.write(bytes, offset < 0 ? 0 : offset, minBytesToCopy);
            _recordIncrementor = _recordIncrementor + 1;
            if (Debug.isTracing()) Debug.println(id, "_recordIncrementor=" + _recordIncrementor);
            if (Debug.isTracing()) Debug.exit(id, " copied " + minBytesToCopy + " into buffer");
        }
        else {
            throw new IllegalArgumentException("offset=" + offset + " count=" + count);
        }
    }

    /**
     * Unlike the byte-array writes, this rejects an oversized record instead of truncating it. It
     * then goes through write(byte[]), so the record is blocked after the records already buffered.
     */
    public final void write(IRecord record) throws IOException, IllegalArgumentException {
        final String METHOD_NAME = CID + ".write(Record)";
        final String id = Debug.isTracing() ? METHOD_NAME : null;
        if (Debug.isTracing()) Debug.entry(id);
        byte[] buf = record.getBytes();
        if (buf.length > (_logicalRecordLength - 4)) {
            throw new IllegalArgumentException("record=" + record);
        }
        write(buf);
        if (Debug.isTracing()) Debug.exit(id);
    }
}
