/*
 * Moves the cursor of a VSAM keyed file's index to one of four places: before the first key, after
 * the last key, onto an exact key, or onto the first key greater than or equal to a given key.
 * Each method gets a read-mode ("r") token for the given index from the connector. It passes that
 * token to NativeKeyFile together with the error checker token and the error object given at
 * construction. A NativeException goes to its rethrow method. The two key searches read the native
 * return code: 0 means positioned, EOF becomes KeyNotFoundException, and any other value becomes a
 * RuntimeException.
 */
package com.ibm.recordio.os390vsam;

import com.ibm.recordio.IKey;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.KeyNotFoundException;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
 * KeyedFilePositioner, positioner for VSAM KSDS KeyedFile.
 */
class KeyedFilePositioner
    extends KeyedFileBase
    implements IConstants
{
    /* <class> */


    private static final String CID =
        "com.ibm.recordio.os390vsam.KeyedFilePositioner<$Revision: 1.5 $>";

    /**
     * This is the native return code that the two key searches read as "no matching key".
     */
    private static final int EOF = (-1);

    /* </class> */

    /* <instance> */

    KeyedFilePositioner(
        Object connector,
        byte[] buffer,
        int clusterId,
        NativeException errorObject,
        int recordLen
    )
    {
        super( connector, buffer, clusterId, errorObject, recordLen );
    }

    /* </instance> */

    /* <postconstruction> */

    /**
     * Positions the cursor before the first key of the index.
     *
     * @throws IOException
     *             if NativeKeyFile.positionCursorBeforeFirstKey fails
     */
    public void positionFirst( IRecordFile indexRecordFile )
        throws IOException
    {
        String id = Debug.isTracing()
            ? CID + ".positionFirst(IRecordFile)" : null;
        if (Debug.isTracing())
            Debug.println( id );
        // Read mode is enough here, since positioning changes no data.
        int indexFileToken = _connector.getIndexFileToken(
            indexRecordFile,
            "r"
        );

        try {
            NativeKeyFile.positionCursorBeforeFirstKey(

                indexFileToken,
                _errorObject.getErrorCheckerToken(),
                _errorObject, Debug.isTracing()

            );
        } catch (NativeException ne) {
            ne.rethrow();
        }
        if (Debug.isTracing())
            Debug.exit( id );
    }

    /**
     * Positions the cursor after the last key of the index.
     *
     * @throws IOException
     *             if NativeKeyFile.positionCursorAfterLastKey fails
     */
    public void positionLast( IRecordFile indexRecordFile )
        throws IOException
    {
        String id = Debug.isTracing() ? CID + ".positionLast(IRecordFile)" : null;
        if (Debug.isTracing())
            Debug.println( id );
        int indexFileToken = _connector.getIndexFileToken(
            indexRecordFile, "r"
        );

        try {
            NativeKeyFile.positionCursorAfterLastKey(

                indexFileToken,
                _errorObject.getErrorCheckerToken(),
                _errorObject, Debug.isTracing()

            );
        } catch (NativeException ne) {
            ne.rethrow();
        }
        if (Debug.isTracing())
            Debug.exit( id );
    }

    /**
     * Positions the cursor on the record with the given key.
     *
     * @throws IOException
     *             if NativeKeyFile.positionCursorEquKeyForward fails
     */
    public void positionForward( IRecordFile file, IKey key )
        throws IOException
    {
        String id =
            Debug.isTracing() ?
                CID + ".positionForward(IRecordFile,IKey)" :
                null;
        if (Debug.isTracing())
            Debug.entry( id );

        int indexFileToken = _connector.getIndexFileToken(
            file, "r"
        );
        // The key bytes go to the native search unchanged; their length is not checked against the
        // index key here.
        byte[] keyRecordBytes = key.getBytes();
        int locateRc = 0;

        try {
            locateRc = NativeKeyFile.positionCursorEquKeyForward(

                indexFileToken,
                keyRecordBytes,
                _errorObject.getErrorCheckerToken(),
                _errorObject, Debug.isTracing()

            );
            // A return code of 0 needs no further action, because the cursor now sits on the
            // matching record.
            if (locateRc == 0) {
                ;
            } else if (locateRc == EOF) {
                // With an exact match search, EOF means that no record has this key, for example a
                // key that lies between two stored keys.
                throw new KeyNotFoundException();
            } else {
                // Any return code other than 0 or -1, such as a positive value, ends in a
                // RuntimeException with no message.
                throw new RuntimeException();
            }
        } catch (NativeException ne) {
            ne.rethrow();
        }

        if (Debug.isTracing())
            Debug.exit( id );
    }
    
	/**
	 * Positions the cursor on the first record whose key is greater than or
	 * equal to the given key.
	 */
	public void positionForwardGE( IRecordFile file, IKey key )
			throws IOException {
		String id = Debug.isTracing() ? CID
				+ ".positionForward(IRecordFile,IKey)" : null;
		if (Debug.isTracing()) Debug.entry( id );

		int indexFileToken = _connector.getIndexFileToken(file,
				"r");
		byte[] keyRecordBytes = key.getBytes();
		int locateRc = 0;

		try {
			// Unlike the exact search, this one succeeds on the next higher key. For example,
			// searching for key 15 among keys 10 and 20 lands on 20, and EOF comes back only when
			// the given key is above every stored key.
			locateRc = NativeKeyFile.positionCursorGeEquKey(

					indexFileToken, keyRecordBytes,
					_errorObject.getErrorCheckerToken(), 
					_errorObject,
					Debug.isTracing()

			);
			if (locateRc == 0) {
				;
			} else if (locateRc == EOF) {
				// The same KeyNotFoundException as the exact search is used, so the caller cannot
				// tell from the exception type which search failed.
				throw new KeyNotFoundException();
			} else {
				throw new RuntimeException();
			}
		} catch (NativeException ne) {
			ne.rethrow();
		}

		if (Debug.isTracing()) Debug.exit( id );
	}
	
    /* </postconstruction> */

}
