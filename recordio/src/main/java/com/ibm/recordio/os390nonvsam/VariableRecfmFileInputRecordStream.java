package com.ibm.recordio.os390nonvsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.RecordIORuntimeException;
import com.ibm.recordio.impl.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads RECFM=V blocks. Each block starts with a 4-byte block descriptor word (BDW) whose first
 * two bytes hold the block length. Records follow, each behind a 4-byte RDW whose first two bytes
 * hold the record length including the RDW. Between calls, _blockRead says whether a new block
 * must be read first. _recordIncrementor is the offset in _buffer, and _numberOfRecordsRead holds
 * the block length in bytes.
 */
public class VariableRecfmFileInputRecordStream extends FileInputRecordStream implements IConstants,
                                                                                  IFileInputRecordStream {
  private static final String CID =
    "com.ibm.recordio.os390nonvsam.VariableRecfmFileInputRecordStream<$Revision: 1.35 $>";

  VariableRecfmFileInputRecordStream(IRecordFile recordFile) throws FileNotFoundException {
    super(recordFile);
  }

  /**
   * Returns the number of data bytes in the next record, copied to callerBytes from index 0, or -1
   * when readNextBlock reports that no block is left.
   */
  public final int read(byte[] callerBytes) throws IOException {
    final String METHOD_NAME = CID + ".read(byte[])";
    final String id=Debug.isTracing() ? METHOD_NAME : null;
    if (Debug.isTracing()) Debug.entry(id,
      " callerBytes="+callerBytes);
    int callerBytesLength = callerBytes.length;
    int fisReadRc = 0;
	int dataSize = 0;
	int blkSize = 0;

    try {
	/* check if we have to do a new read */
    if ( _blockRead ) {
		/* yes. read it */
		fisReadRc = NativeSeqFile.readNextBlock(	_buffer
													, _token
													, _errorObject.getErrorCheckerToken()
													, _errorObject
													, Debug.isTracing() );
		if ( Debug.isTracing() ) Debug.println(id, "new block fisReadRc="
																					  +fisReadRc);
		// A -1 from readNextBlock is passed through as the return value, and nothing is copied.
		if ( fisReadRc != -1 ) {
			_recordIncrementor = 0;
			/* get size for check */
			blkSize = getDataSize( _buffer, _recordIncrementor );
			// The BDW length counts the whole block including the BDW itself, so it must equal the
			// byte count the native read returned.
			if ( blkSize != fisReadRc ) {
				RecordIORuntimeException riore 
					= new RecordIORuntimeException( "read(byte[]): "
													, "VB dataset invalid block size on read" );
				if (Debug.isTracing()) Debug.throwing(id,  " riore="+riore);
				throw riore;
			}
			/* keep the block length for the end-of-block check */
			_numberOfRecordsRead = fisReadRc;
			/* next read size of first record */
			_recordIncrementor = 4;
			// The first RDW sits at offset 4. For example, a length of 0x00 0x2A = 42 gives 38
			// data bytes at offsets 8 to 45, and the next RDW at 46.
			dataSize = getDataSize( _buffer, _recordIncrementor );
			/* must adjust by RDW length of 4 */
			dataSize = dataSize - 4;
			if ( Debug.isTracing() ) Debug.println(id, "_numberOfRecordsRead="
																					  +_numberOfRecordsRead);
			/* get passed RDW */
			_recordIncrementor = _recordIncrementor + 4;
			/* set flag back to not reading */
			_blockRead = false;
			/* return the record data size */
			fisReadRc = dataSize;
			if ( Debug.isTracing() ) Debug.println(id
																		, "fisReadRc="+fisReadRc);
		}
	} else {
		/* read the size of the next record */
		dataSize = getDataSize( _buffer
							, _recordIncrementor);
		/* must adjust by RDW length of 4 */
		dataSize = dataSize - 4;
		if ( Debug.isTracing() ) Debug.println(id
													, "dataSize="+dataSize);
		// _numberOfRecordsRead is the block length, so a record whose data ends at or past it is
		// the last one, and the next call must read a new block first.
		fisReadRc = dataSize;
		/* skip past the RDW */
		_recordIncrementor = _recordIncrementor + 4;
		/* now check if we're at end of block and should get next block */
		if ( ( _recordIncrementor + fisReadRc ) >= _numberOfRecordsRead) {
			/* set flag to YES */
			_blockRead = true;
			if ( Debug.isTracing() ) Debug.println(id
																	   , "set to get nextblock");
		}
	}
	/* Now fill the callers array with the record bytes data */
	/* make sure we're not at end of buffer */
	if ( fisReadRc != -1 ) {
		// The copy starts just past the RDW. Advancing by the data length afterwards leaves
		// _recordIncrementor on the next RDW.
		RecordFile.copyRecordBytes( _buffer
									, _recordIncrementor
									, fisReadRc
									, callerBytes
									, 0
									, callerBytesLength);
        _recordIncrementor = _recordIncrementor + fisReadRc;
		if ( _recordIncrementor >= _numberOfRecordsRead ) {
			_blockRead = true;
		}
		if ( Debug.isTracing() ) Debug.println(id
									, "_recordIncrementor="+_recordIncrementor);
	}
    } catch(NativeException ne) {
	  if ( Debug.isTracing() ) Debug.println(id, " caught ne="+ne);
	  if ( Debug.isTracing() ) Debug.throwing(id, " ne="+ne);
	  ne.rethrow();
    }
    if ( Debug.isTracing() ) Debug.exit(id, " fisReadRc="+fisReadRc);
    return fisReadRc;
  }
//
// This is the function that will provide the
// RECFM=V implementation for read processing
//
  public int read( byte[] callerBytes
				   , int callerOffset
				   , int callerLength) throws IOException {
    // Uses the same block and RDW handling as read(byte[]), but callerOffset and callerLength are
    // handed to copyRecordBytes.
    final String METHOD_NAME = CID + ".read(byte[],int,int)";
    final String id=Debug.isTracing() ? METHOD_NAME : null;
    if (Debug.isTracing()) Debug.entry(id,
      " callerBytes="+callerBytes
				   + " callerOffset="+callerOffset
				   + "callerLength="+callerLength);
    int fisReadRc = 0;
	int dataSize = 0;
	int blkSize = 0;

    try {
	/* check if we have to do a new read */
    if ( _blockRead ) {
		/* yes. read it */
		fisReadRc = NativeSeqFile.readNextBlock(	_buffer
													, _token
													, _errorObject.getErrorCheckerToken()
													, _errorObject
													, Debug.isTracing() );
		if ( Debug.isTracing() ) Debug.println(id, "new block fisReadRc="
																					  +fisReadRc);
		if ( fisReadRc != -1 ) {
			_recordIncrementor = 0;
			/* get size for check */
			blkSize = getDataSize( _buffer, _recordIncrementor );
			if ( blkSize != fisReadRc ) {
				RecordIORuntimeException riore 
					= new RecordIORuntimeException( "read(byte[]): "
													, "VB dataset invalid block size on read" );
				if (Debug.isTracing()) Debug.throwing(id,  " riore="+riore);
				throw riore;
			}
			/* keep the block length for the end-of-block check */
			_numberOfRecordsRead = fisReadRc;
			/* next read size of first record */
			_recordIncrementor = 4;
			dataSize = getDataSize( _buffer, _recordIncrementor );
			/* must adjust by RDW length of 4 */
			dataSize = dataSize - 4;
			if ( Debug.isTracing() ) Debug.println(id, "_numberOfRecordsRead="
																					  +_numberOfRecordsRead);
			/* get passed RDW */
			_recordIncrementor = _recordIncrementor + 4;
			/* set flag back to not reading */
			_blockRead = false;
			/* return the record data size */
			fisReadRc = dataSize;
			if ( Debug.isTracing() ) Debug.println(id
																		, "fisReadRc="+fisReadRc);
		}
	} else {
		/* read the size of the next record */
		dataSize = getDataSize( _buffer
							, _recordIncrementor);
		/* must adjust by RDW length of 4 */
		dataSize = dataSize - 4;
		if ( Debug.isTracing() ) Debug.println(id
													, "dataSize="+dataSize);
		fisReadRc = dataSize;
		/* skip past the RDW */
		_recordIncrementor = _recordIncrementor + 4;
		/* now check if we're at end of block and should get next block */
		if ( ( _recordIncrementor + fisReadRc ) >= _numberOfRecordsRead) {
			/* set flag to YES */
			_blockRead = true;
			if ( Debug.isTracing() ) Debug.println(id
																	   , "set to get nextblock");
		}
	}
	/* Now fill the callers array with the record bytes data */
	/* make sure we're not at end of buffer */
	if ( fisReadRc != -1 ) {
		RecordFile.copyRecordBytes( _buffer
									, _recordIncrementor
									, fisReadRc
									, callerBytes
									, callerOffset
									, callerLength);
		_recordIncrementor = _recordIncrementor + fisReadRc;
		if ( _recordIncrementor >= _numberOfRecordsRead ) {
			_blockRead = true;
		}
	}
    } catch(NativeException ne) {
	  if ( Debug.isTracing() ) Debug.println(id, " caught ne="+ne);
	  if ( Debug.isTracing() ) Debug.throwing(id, " ne="+ne);
	  ne.rethrow();
    }
    if ( Debug.isTracing() ) Debug.exit(id, " fisReadRc="+fisReadRc);
    return fisReadRc;
  }
  /**
   * Returns 1 when a record with data was read, 0 for a zero-length record, and -1 when no block
   * is left.
   */
  public final int read(IRecord record) throws IOException {
    final String METHOD_NAME = CID + ".read(IRecord)";
    final String id=Debug.isTracing() ? METHOD_NAME : null;
    if (Debug.isTracing()) Debug.entry(id, " record="+record);
    int fisReadRc = 0;
	int dataSize = 0;
	int blkSize = 0;

    try {
	/* check if we have to do a new read */
    if ( _blockRead ) {
		/* yes. read it */
		fisReadRc = NativeSeqFile.readNextBlock(	_buffer
													, _token
													, _errorObject.getErrorCheckerToken()
													, _errorObject
													, Debug.isTracing() );
		if ( Debug.isTracing() ) Debug.println(id, "new block fisReadRc="
																					  +fisReadRc);
		if ( fisReadRc != -1 ) {
			_recordIncrementor = 0;
			/* get size for check */
			blkSize = getDataSize( _buffer, _recordIncrementor );
			if ( blkSize != fisReadRc ) {
				RecordIORuntimeException riore 
					= new RecordIORuntimeException( "read(byte[]): "
													, "VB dataset invalid block size on read" );
				if (Debug.isTracing()) Debug.throwing(id,  " riore="+riore);
				throw riore;
			}
			/* keep the block length for the end-of-block check */
			_numberOfRecordsRead = fisReadRc;
			/* next read size of first record */
			_recordIncrementor = 4;
			dataSize = getDataSize( _buffer, _recordIncrementor );
			/* must adjust by RDW length of 4 */
			dataSize = dataSize - 4;
			if ( Debug.isTracing() ) Debug.println(id, "_numberOfRecordsRead="
																					  +_numberOfRecordsRead);
			/* get passed RDW */
			_recordIncrementor = _recordIncrementor + 4;
			/* set flag back to not reading */
			_blockRead = false;
			/* return the record data size */
			fisReadRc = dataSize;
			if ( Debug.isTracing() ) Debug.println(id
																		, "fisReadRc="+fisReadRc);
		}
	} else {
		/* read the size of the next record */
		dataSize = getDataSize( _buffer
							, _recordIncrementor);
		/* must adjust by RDW length of 4 */
		dataSize = dataSize - 4;
		if ( Debug.isTracing() ) Debug.println(id
													, "dataSize="+dataSize);
		fisReadRc = dataSize;
		/* skip past the RDW */
		_recordIncrementor = _recordIncrementor + 4;
		/* now check if we're at end of block and should get next block */
		if ( ( _recordIncrementor + fisReadRc ) >= _numberOfRecordsRead) {
			/* set flag to YES */
			_blockRead = true;
			if ( Debug.isTracing() ) Debug.println(id
																	   , "set to get nextblock");
		}
	}
	/* Now fill the callers array with the record bytes data */
	/* make sure we're not at end of buffer */
	if ( fisReadRc != -1 ) {
		// The array is always _logicalRecordLength long, and Java zero-fills it, so a shorter
		// record leaves trailing zeros. A longer one is cut. With LRECL 80, a 100-byte record
		// gives 80 bytes.
		byte[] bytes = new byte[_logicalRecordLength];
		int minBytesToCopy = (fisReadRc < bytes.length) ? fisReadRc : bytes.length;
		System.arraycopy(_buffer, _recordIncrementor, bytes, 0, minBytesToCopy);
		_recordIncrementor = _recordIncrementor + fisReadRc;
		if ( _recordIncrementor >= _numberOfRecordsRead ) {
			_blockRead = true;
		}
		fisReadRc = minBytesToCopy;
		if (Debug.isTracing()) Debug.println(id, "fisReadRc="+fisReadRc);
		record.setBytes(bytes);
	}

    // This turns the byte count into a record count for the caller.
    if ( fisReadRc > 0 ) {
      fisReadRc = 1;
    }
    } catch(NativeException ne) {
	  if ( Debug.isTracing() ) Debug.println(id, " caught ne="+ne);
	  if ( Debug.isTracing() ) Debug.throwing(id, " ne="+ne);
	  ne.rethrow();
    }
    if ( Debug.isTracing() ) Debug.exit(id, "fisReadRc = "+fisReadRc);
    return fisReadRc;
  }
  /**
   * Reads the unsigned two-byte big-endian value at arrayOffset and arrayOffset+1, range 0 to
   * 65535. For example, 0x01 0x2C gives 1*256+44 = 300. There is no bounds check, so an offset at
   * the last index raises ArrayIndexOutOfBoundsException.
   */
  static final int getDataSize(byte[] variableRecordBytes, int arrayOffset) {
    final String METHOD_NAME = CID + ".getDataSize(byte[])";
    final String id=Debug.isTracing() ? METHOD_NAME : null;
    int high = 0;
    int low = 0;
    int dataSize;
	byte highByte = 0;
	byte lowByte = 0;

	highByte = variableRecordBytes[0 + arrayOffset];
	//
	// to properly handle values > 0x7F
	// fold the value to +
	//
	high = (0xFF & (int) highByte);

	lowByte = variableRecordBytes[1 + arrayOffset];
	//
	// to properly handle values > 0x7F
	// fold the value to +
	//
	low = (0xFF & (int) lowByte);
	//
	// then combine both bytes into a value
	// from 0 to 65535
	//
    dataSize = (high*256) + low;
    if (Debug.isTracing()) Debug.exit(id,
      " high="+high+" low="+low+" = dataSize="+dataSize);
    return dataSize;
  }
}
