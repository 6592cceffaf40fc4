package com.ibm.recordio.os390vsam;

import com.ibm.recordio.IRecordFile;

import java.io.IOException;

/**
 * Shared state of the keyed file helpers (appender, modifier, positioner, reader): the keyed file
 * that connects them to the open index files, the shared record buffer, the cluster token, the
 * error object passed to native calls and the record length.
 */
abstract class KeyedFileBase
  implements IConstants
{
  /**
   * The keyed file that owns the helpers: it opens an index file (or the cluster) once and hands
   * out its native token.
   */
  interface IndexFileConnector
  {
    int getIndexFileToken( IRecordFile indexFile, String mode ) throws IOException;
  }

  protected final IndexFileConnector _connector;
  /**
   * Shared with the other helpers, not copied; its length is the record length.
   */
  protected final byte[] _buffer;
  protected final int _clusterToken;
  protected final com.ibm.recordio.os390nonvsam.NativeException _errorObject;
  protected final int _recordLen;

  KeyedFileBase( Object connector
               , byte[] buffer
               , int clusterToken
               , com.ibm.recordio.os390nonvsam.NativeException errorObject
               , int recordLen
                )
  {
    // The connector is taken as Object and cast here, so a non-null connector that is not an
    // IndexFileConnector fails with ClassCastException at construction.
    _connector = (IndexFileConnector) connector;
    _buffer = buffer;
    _clusterToken = clusterToken;
    _errorObject = errorObject;
    _recordLen = recordLen;
  }
}
