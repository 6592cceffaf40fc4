/*
 * Changes the record at the current cursor position of a VSAM keyed file through a chosen index,
 * either deleting it or overwriting it with caller bytes. Each operation first asks the connector
 * for a native token for that index in "rw" mode. It then calls NativeKeyFile with that token, the
 * error checker token and the error object given at construction. A NativeException from the
 * native layer is handed to its rethrow method. Updates are staged in _buffer, so after an update
 * that buffer holds the record just written. The IRecord overload only unwraps the bytes and
 * delegates to the byte array overload.
 */
package com.ibm.recordio.os390vsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.DuplicateKeyException;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.IllegalKeyChangeException;
import com.ibm.recordio.MissingPriorReadException;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
 * KeyedFileModifier, a class of recordio for VSAM KSDS KeyedFile.
 */
class KeyedFileModifier
    extends KeyedFileBase
    implements IConstants
{
    /* <class> */

    private static final String CID =
        "com.ibm.recordio.os390vsam.KeyedFileModifier<$Revision: 1.4 $>";

    /* </class> */

    /* <instance> */

    /**
     * initialize by connector and native stuff.
     */
    KeyedFileModifier(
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
     * Deletes the current record through the given index.
     *
     * @return true if the native delete returned 0
     */
    public final boolean deleteRecord( IRecordFile index )
        throws MissingPriorReadException, IOException, IllegalStateException
    {
        String id =
            Debug.isTracing() ?
                CID + ".deleteRecord(IRecordFile)" :
                null;
        if (Debug.isTracing())

            Debug.entry( id, " index=" + index );

        boolean result = false;
        int deleteRc = 0;

        // The token is fetched outside the try, so any exception from the connector passes out
        // unchanged instead of going through rethrow.
        int indexToken = _connector.getIndexFileToken( index, "rw" );

        try {
            deleteRc = NativeKeyFile.delete(

                indexToken,
                _errorObject.getErrorCheckerToken(),
                _errorObject, Debug.isTracing()

            );
            // Only a return code of 0 counts as success; any other code that comes back without an
            // exception leaves result false, so the caller must check the boolean.
            if (deleteRc == 0) {
                result = true;
            }
        } catch (com.ibm.recordio.os390nonvsam.NativeException ne) {
            ne.rethrow();
        }

        if (Debug.isTracing())
            Debug.exit( id, " result=" + result );

        return result;
    }

    /**
     * Updates the current record with the bytes, truncated to the record
     * length.
     *
     * @throws IOException
     *             if update fails
     * @throws IllegalStateException
     * @throws IllegalKeyChangeException
     * @throws DuplicateKeyException
     */
    public void update( IRecordFile index, byte[] callerBytes )
        throws DuplicateKeyException,
        IllegalKeyChangeException,
        MissingPriorReadException,
        IOException, IllegalStateException
    {
        String id = Debug.isTracing()
            ? CID + ".update(IRecordFile, byte[])" : null;
        if (Debug.isTracing())
            Debug.entry( id, " index=" + index + " bytes=" + callerBytes );
        try {

            int indexToken = _connector.getIndexFileToken( index, "rw" );

            int minBytesToCopy = 0;
            // Worked example: with _recordLen 80, a 100 byte array copies 80 bytes and the last 20
            // are dropped without error. A 30 byte array copies 30 bytes, and the fill leaves
            // positions 30 to the end at zero.
            if (callerBytes.length >= _recordLen) {
                minBytesToCopy = _recordLen;
            } else {
                minBytesToCopy = callerBytes.length;
            }
            if (Debug.isTracing())
                Debug.println(
                    id,
                    " indexToken=" + indexToken + " minBytesToCopy=" + minBytesToCopy
                );
            // The rest of a shorter record is zeroes, not the tail of the record last read.
            java.util.Arrays.fill( _buffer, minBytesToCopy, _buffer.length, (byte) 0 );
            System.arraycopy( callerBytes, 0, _buffer, 0, minBytesToCopy );

            // The whole _buffer is passed rather than only minBytesToCopy bytes, which is why the
            // zero fill above is needed for short input.
            NativeKeyFile.update(
                indexToken,
                _buffer,
                _errorObject.getErrorCheckerToken(),
                _errorObject, Debug.isTracing()

            );
        } catch (com.ibm.recordio.os390nonvsam.NativeException ne) {
            ne.rethrow();
        }
        if (Debug.isTracing())
            Debug.exit( id );
    }

    /**
     * @throws IOException
     *             if update fails
     * @throws IllegalStateException
     * @throws IllegalKeyChangeException
     * @throws DuplicateKeyException
     */
    public final void update( IRecordFile index, IRecord record )
        throws DuplicateKeyException,
        IllegalKeyChangeException,
        MissingPriorReadException,
        IOException, IllegalStateException
    {
        String id = Debug.isTracing() ? CID + ".update(IRecord)" : null;
        if (Debug.isTracing())
            Debug.println( id );
        byte[] buf = record.getBytes();
        // Because this delegates, records get the same silent truncation and zero padding as raw
        // byte arrays.
        update( index, buf );
        if (Debug.isTracing())
            Debug.exit( id );
    }

    /* </postconstruction> */

}
