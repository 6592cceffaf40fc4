package com.ibm.recordio.os390vsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.impl.Debug;
import com.ibm.recordio.os390nonvsam.NativeSeqFile;

import java.io.IOException;

/**
 * KeyedFileAppender is responsible for adding a record to a KSDS file.
 */
class KeyedFileAppender
    extends KeyedFileBase
    implements IConstants
{
    /* <class> */

    private static final String CID =
        "com.ibm.recordio.os390vsam.KeyedFileAppender<$Revision: 1.3 $>";

    /* </class> */

    /* <instance> */

    KeyedFileAppender(
        Object connector,
        byte[] buffer,
        int clusterId,
        com.ibm.recordio.os390nonvsam.NativeException errorObject,
        int recordLen
    )
    {
        super( connector,

            buffer,
            clusterId,
            errorObject, recordLen

        );
    }

    /* </instance> */

    /* <postconstruction> */

    /**
     * Writes the bytes as a new record, truncated to the record length.
     *
     * @throws IOException
     *             if NativeSeqFile.write fails
     */
    public final void write( byte[] bytes )
        throws IOException
    {
        // Calls to this method and write(IRecord) are traced only with println and exit, not
        // entry.
        String id = Debug.isTracing() ? CID + ".write(byte[])" : null;
        if (Debug.isTracing())
            Debug.println( id );

        try {
            int minBytesToCopy = 0;
            // Data is truncated to the record length. With _recordLen 80, a 100 byte array puts 80
            // bytes into _buffer and a 30 byte array puts 30.
            if (bytes.length >= _recordLen) {
                minBytesToCopy = _recordLen;
            } else {
                minBytesToCopy = bytes.length;
            }
            // The bytes go into the shared _buffer rather than a new array, because _buffer is
            // what the native write is given. The rest of a shorter record is zeroes, not the tail
            // of the record last read or written.
            java.util.Arrays.fill( _buffer, minBytesToCopy, _buffer.length, (byte) 0 );
            System.arraycopy( bytes, 0, _buffer, 0, minBytesToCopy );
            if (Debug.isTracing())
                Debug.println( id, " before write _errorObject=" + _errorObject );
            NativeSeqFile.write(

                _buffer,
                _clusterToken,
                _errorObject.getErrorCheckerToken(),
                _errorObject, Debug.isTracing()

            );
            if (Debug.isTracing())
                Debug.println( id, " return from write" );
            if (Debug.isTracing())
                Debug.println( id, " after write _errorObject=" + _errorObject );
        } catch (com.ibm.recordio.os390nonvsam.NativeException ne) {
            if (Debug.isTracing())
                Debug.println( id, " exception in write" );
            if (Debug.isTracing())
                Debug.println( id, " ne=" + ne );
            ne.rethrow();
        }
        if (Debug.isTracing())
            Debug.exit( id );
    }

    /**
     * @throws IOException
     *             if write fails
     */
    public final void write( IRecord record )
        throws IOException
    {
        String id = Debug.isTracing() ? CID + ".write(IRecord)" : null;
        if (Debug.isTracing())
            Debug.println( id );
        byte[] buf = record.getBytes();
        // Delegating means an IRecord longer than _recordLen is truncated, not rejected as in the
        // non-VSAM variable format write(IRecord).
        write( buf );
        if (Debug.isTracing())
            Debug.exit( id );
    }

    /* </postconstruction> */

}
