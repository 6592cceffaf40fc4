/*
 * Gives keyed access to a VSAM cluster by caching native tokens of the cluster and of each index
 * file, keyed by absolute path, and passing them to four helpers. The constructor checks the mode,
 * opens the cluster through getIndexFileToken, and builds the reader, appender, modifier and
 * positioner over one record-length buffer and one error object. Every read, write, delete, update
 * and positioning call is passed to one of these helpers, which get index tokens back through
 * getIndexFileToken. close closes every cached token.
 */
package com.ibm.recordio.os390vsam;

import static com.ibm.recordio.os390nonvsam.IConstants.OS390_PREFIX_LENGTH;

import com.ibm.record.IRecord;
import com.ibm.recordio.IKey;
import com.ibm.recordio.IKeyedAccessRecordFile;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;
import com.ibm.recordio.os390nonvsam.NativeSeqFile;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A keyed (VSAM KSDS) record file, as <code>Configuration.getKeyedAccessRecordFile</code> returns
 * it: it opens the cluster, and each index file it is asked for, once, and hands the token to the
 * reader, appender, modifier and positioner, which share one record buffer.
 */
public class KeyedFile
  implements IConstants, IKeyedAccessRecordFile, KeyedFileBase.IndexFileConnector
{
  /**
   * Prefix of trace entry names.
   */
  private static final String CID = "com.ibm.recordio.os390vsam.KeyedFile";

  /**
   * Filled in by each native call made here and handed to all four helpers.
   */
  private final NativeException _errorObject = new NativeException();
  /**
   * Maps absolute path to Integer native token; the cluster's own token is stored here too, so
   * close reaches it.
   */
  private final Hashtable _tokens = new Hashtable();
  private final KeyedFileReader _reader;
  private final KeyedFileAppender _appender;
  private final KeyedFileModifier _modifier;
  private final KeyedFilePositioner _positioner;

  /**
   * @param mode "r" or "rw"
   * @throws IllegalArgumentException for another mode
   */
  KeyedFile( IRecordFile cluster, String mode ) throws IOException
  {
    // Checked before anything is opened, so a bad mode leaves no native handle behind.
    if( !JRIO_READ_MODE.equals( mode ) && !JRIO_READ_WRITE_MODE.equals( mode ) )
      throw new IllegalArgumentException( "mode=" + mode );
    final int clusterToken = getIndexFileToken( cluster, mode );
    final int recordLen = cluster.getRecordLength();
    // One array, one record long, passed as the same array to all four helpers.
    final byte[] buffer = new byte[ recordLen ];
    _reader = new KeyedFileReader( this, buffer, clusterToken, _errorObject, recordLen );
    _appender = new KeyedFileAppender( this, buffer, clusterToken, _errorObject, recordLen );
    _modifier = new KeyedFileModifier( this, buffer, clusterToken, _errorObject, recordLen );
    _positioner = new KeyedFilePositioner( this, buffer, clusterToken, _errorObject, recordLen );
  }

  /** The token of the index file, opened in the mode of its first request. */
  public int getIndexFileToken( IRecordFile indexFile, String mode ) throws IOException
  {
    final String path = indexFile.getAbsolutePath();
    Integer token = (Integer) _tokens.get( path );
    if( token == null )
    {
      // "r" opens as "rb,type=record"; "rw", or any other mode a helper passes, opens as
      // "rb+,type=record".
      final String openMode = ( JRIO_READ_MODE.equals( mode ) ? "rb" : "rb+" ) + ",type=record";
      if( Debug.isTracing() ) Debug.println( CID + ".getIndexFileToken", " path=" + path + " mode=" + openMode );
      try
      {
        // The native open gets the path without its leading data set prefix.
        token = Integer.valueOf( NativeSeqFile.open( path.substring( OS390_PREFIX_LENGTH ), openMode, _errorObject, Debug.isTracing() ) );
      }
      catch( com.ibm.recordio.os390nonvsam.NativeException ne )
      {
        ne.rethrow();
      }
      // Stored only after a successful open; a later request for this path reuses the token
      // whatever mode it asks for.
      _tokens.put( path, token );
    }
    return token.intValue();
  }

  public int read( IRecordFile indexFile, byte[] bytes ) throws IOException
  {
    return _reader.read( indexFile, bytes );
  }

  public int read( IRecordFile indexFile, IRecord record ) throws IOException
  {
    return _reader.read( indexFile, record );
  }

  public void write( byte[] bytes ) throws IOException
  {
    _appender.write( bytes );
  }

  public void write( IRecord record ) throws IOException
  {
    _appender.write( record );
  }

  public boolean deleteRecord( IRecordFile indexFile ) throws IOException
  {
    return _modifier.deleteRecord( indexFile );
  }

  public void update( IRecordFile indexFile, byte[] bytes ) throws IOException
  {
    _modifier.update( indexFile, bytes );
  }

  public void update( IRecordFile indexFile, IRecord record ) throws IOException
  {
    _modifier.update( indexFile, record );
  }

  public void positionFirst( IRecordFile indexFile ) throws IOException
  {
    _positioner.positionFirst( indexFile );
  }

  public void positionLast( IRecordFile indexFile ) throws IOException
  {
    _positioner.positionLast( indexFile );
  }

  public void positionForward( IRecordFile indexFile, IKey key ) throws IOException
  {
    _positioner.positionForward( indexFile, key );
  }

  public void positionForwardGE( IRecordFile indexFile, IKey key ) throws IOException
  {
    _positioner.positionForwardGE( indexFile, key );
  }

  /** Closes the cluster and the index files, which writes back what changed. */
  public void close() throws IOException
  {
    // Copied and cleared first, so a second close finds no tokens and closes nothing twice.
    final Object[] tokens = _tokens.values().toArray();
    _tokens.clear();
    try
    {
      // A failing close stops the loop and is rethrown; the tokens after it are already out of the
      // map.
      for( int i = 0; i < tokens.length; i++ )
        NativeSeqFile.close( ( (Integer) tokens[ i ] ).intValue(), _errorObject, Debug.isTracing() );
    }
    catch( com.ibm.recordio.os390nonvsam.NativeException ne )
    {
      ne.rethrow();
    }
  }
}
