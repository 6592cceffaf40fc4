/*
 * Opens an OS/390 non-VSAM sequential dataset or PDS member for record output through
 * NativeSeqFile native calls, and writes buffered blocks to it. The constructor builds a mode
 * string from the file's record length, block size and record format, creates the file if it is
 * missing, and enqueues a dataset named directly with SHR disposition. When appending to a PDS
 * member, it reads the member's records and writes them back after reopening. Subclasses supply
 * the write methods; flush and close send the block pending in _buffer, close releases the native
 * token and any enqueue.
 */
package com.ibm.recordio.os390nonvsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IFileOutputRecordStream;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class FileOutputRecordStream implements IConstants, IFileOutputRecordStream
{
  /**
   * Prefix for trace entry identifiers; it is built into the id string only while tracing is on.
   */
  private static final String CID = "com.ibm.recordio.os390nonvsam.FileOutputRecordStream<$Revision: 1.41 $>";
  /**
   * Holds the bytes of the block being assembled; flush and close send its whole contents as one
   * block and then reset it.
   */
  protected ByteArrayOutputStream _buffer = null;
  /**
   * Passed to every native call here to collect failure details.
   */
  protected INativeException _errorObject = null;
  protected IRecordFile _recordFile = null;
  /**
   * Native handle returned by NativeSeqFile.open; zero means no open handle, which close checks
   * before closing.
   */
  protected int _token = 0;
  /**
   * Passed unchanged to NativeSeqFile.deq when an enqueue is released.
   */
  protected int _accessType = 2;
  /**
   * Passed to NativeSeqFile.enq and replaced by its result, which is either a name used for the
   * open or one of the error codes checked in the constructor.
   */
  protected String _recordFileDDN = "DD:SYSxxxxx";
  protected int _logicalRecordLength;
  protected int _logicalBlockSize;
  protected boolean _blockWrite = false;
  protected int _numberOfRecordsWrite = 0;
  /**
   * Count of buffered records; flush and close write the buffer only when this is nonzero, and set
   * it back to zero afterwards.
   */
  protected int _recordIncrementor = 0;
  protected String _recordFormat = null;

  /**
   * Opens for a fresh write, equivalent to passing append as false.
   */
  FileOutputRecordStream(IRecordFile recordFile) throws IOException
  {
    this(recordFile, false);
  }

  /**
   * Any NativeException from the enqueue or open is turned into FileNotFoundException for I/O
   * failures or rethrown otherwise, after releasing an enqueue taken here.
   */
  FileOutputRecordStream(IRecordFile recordFile, boolean append)
    throws IOException
  {
    final String id =
      Debug.isTracing() ? CID + ".<init>(IRecordFile,boolean)" : null;
    if (Debug.isTracing())
      Debug.entry(id); 
    _recordFile = recordFile;
    String nativeName = recordFile.getAbsolutePath();
    Debug.jrioAssert(nativeName.startsWith("//"));
    // nativeName drops the path prefix; it is used for the enqueue, the open and the creation
    // failure message, and is replaced by the enqueued name when one is taken.
    nativeName = nativeName.substring(OS390_PREFIX_LENGTH);
    if (Debug.isTracing())
      Debug.println(id," _recordFile="+ _recordFile);
    _errorObject = new NativeException();
    _logicalRecordLength = _recordFile.getRecordLength();
    _logicalBlockSize = _recordFile.getBlockSize();
    _recordFormat = _recordFile.getRecordFormat();
    if (Debug.isTracing()) {
      Debug.println(id," _logicalRecordLength="+
                    _logicalRecordLength);
    }

    // A file that cannot be created raises IllegalArgumentException listing its attributes, before
    // any buffer or native handle exists.
    if (! recordFile.exists()) {
      boolean created = recordFile.createFile();
      if (!created) {

        if (Debug.isTracing())
          Debug.println(id," create file failed"); 
        
        throw new IllegalArgumentException
          ("nativeName="+ nativeName +" logicalRecordLength="+
           _logicalRecordLength +" logicalBlockSize="+ _logicalBlockSize +
           " recordFormat="+ _recordFormat);
      }
    }

    // The block size is only the initial capacity; the stream grows if more bytes are written.
    _buffer = new ByteArrayOutputStream(_logicalBlockSize);
    StringBuffer mode = new StringBuffer("lrecl=")
      .append(_logicalRecordLength);

    // A PDS member gets the wb prefix even when appending, because its old records are restored by
    // hand below; other appendable files use ab.
    if (append) {
      if (recordFile.wasPdsMemberFound()) {
        if (Debug.isTracing())
          Debug.println(id,"appending a PDS member");
        mode.insert(0, "wb,");
      }
      else {
        if (Debug.isTracing())
          Debug.println(id,"appending an appendable file type");
        mode.insert(0, "ab,");
      }
    }
    else {
      mode.insert(0, "wb,");
    }
    // Any format other than exactly FB is opened as variable blocked; for example LRECL 80, block
    // size 800, FB and no append gives "wb,lrecl=80, blksize=800, recfm=fb,noseek".
    if (_recordFormat.equals("FB")) {
    mode.append(", blksize=")
    .append(_logicalBlockSize)
    .append(", recfm=fb,noseek");
    }
    else {
        mode.append(", blksize=")
        .append(_logicalBlockSize)
        .append(", type=record, recfm=vb,noseek");

    }
    
    if (Debug.isTracing())
      Debug.println(id," mode="+ mode.toString());
    
    try
    {
      // a PDS member is opened for write, so its existing records are read
      // first and written back after the open
      if (append && recordFile.wasPdsMemberFound())
      {
        if (Debug.isTracing())
          Debug.println(id,"appending PDS member");
        byte[] buffer        = new byte[_logicalRecordLength];
        IFileInputRecordStream firs = null;
        long totalBytesRead  = 0L;
        int i=0;
        // A member that cannot be opened for input leaves firs null and is treated as empty, so it
        // is simply opened for writing below.
        try
        {
          firs = com.ibm.recordio.FileInputRecordStream.getInstanceOf(_recordFile);
        }
        catch (FileNotFoundException ne)
        {
          if (Debug.isTracing())
            Debug.println(id,"no file,  caught ne="+ ne); 
        }
        int bytesRead=0;
        if (firs!=null){
           i=0;
           totalBytesRead  = 0L;
           // The first pass only counts records and bytes, so the save arrays can be sized before
           // the second read.
           for (;;){
             bytesRead = firs.read(buffer);
             if (bytesRead<0)
             {
               if (Debug.isTracing()) Debug.println(id," number of records="+ i);
               break;
             }
             if (Debug.isTracing()) Debug.println(id," buffer="+ buffer);
             totalBytesRead += bytesRead;
             i++;
           }
        }
        if (Debug.isTracing()) Debug.println(id," totalBytesRead="+ totalBytesRead);
        if (firs!=null) firs.close();
        // A member whose reads total zero bytes takes the else branch and is opened without
        // restoring anything.
        if (totalBytesRead>0)
        {
          // Two spare slots cover the final read that reports end of data; for 3 records the
          // arrays have 5 entries, reads land in slots 0 to 2, slot 3 gets the negative end
          // result, and only slots 0 to 2 are written back.
          byte[][] save_buffer = new byte[i+2][_logicalRecordLength];
          int[] save_length = new int[i+2];
          IFileInputRecordStream firs1 = com.ibm.recordio.FileInputRecordStream.getInstanceOf(_recordFile);
           i=0;
           for(;;)
            {
              bytesRead = firs1.read(save_buffer[i]);
              save_length[i] = bytesRead;
              if (Debug.isTracing()) Debug.println(id," save_buffer[i]="+ save_buffer[i]);
              if (Debug.isTracing()) Debug.println(id," bytesRead="+ bytesRead);
              if (Debug.isTracing()) Debug.println(id," records number="+ i);
              // All records have been saved once a read returns a negative count, so the input
              // stream is closed before the member is reopened for output.
              if (bytesRead<0)
              {
                firs1.close();
                if (Debug.isTracing()) 
                  Debug.println(id," input file closed ok");
                String DspType = _recordFile.getDspType();
                String DD=recordFile.getAbsolutePath();
                // The first five characters show whether the path refers to a DD name, in which
                // case no enqueue is taken.
                DD = DD.substring(0,5);
                
                if (Debug.isTracing()) Debug.println(id," DspType = " + DspType);
                if (Debug.isTracing()) Debug.println(id," DD = " + DD);
                
                // Only a dataset named directly with SHR disposition is enqueued; every other case
                // opens nativeName unchanged.
                if(DD.equalsIgnoreCase("//DD:")||!DspType.equalsIgnoreCase("SHR")) {
                } else {
                  _recordFileDDN =
                    NativeSeqFile.enq(nativeName, _recordFileDDN, mode.toString(),
                            _errorObject, Debug.isTracing());
                  if (Debug.isTracing())
                  {
                    Debug.println(id," _token = "+  _token);
                    Debug.println(id," nativeName = "+  nativeName);
                    Debug.println(id," _recordFileDDN = "+  _recordFileDDN);
                    Debug.println(id," mode = "+  mode);
                  }
                  // The enq result is checked against three error codes, each mapped to a
                  // FileNotFoundException whose message names the failure.
                  if (_recordFileDDN.equalsIgnoreCase("DATO"))
                  {
                    FileNotFoundException fnfe = new FileNotFoundException("dynalloc timed out: "+
                                                        _recordFile.getAbsolutePath());
                    if (Debug.isTracing())
                      Debug.throwing(id," fnfe="+ fnfe);
                    throw fnfe;
                  }
                  if (_recordFileDDN.equalsIgnoreCase("ESE"))
                  {
                    FileNotFoundException fnfe = new FileNotFoundException("enque error: "+
                                                        _recordFile.getAbsolutePath());
                    if (Debug.isTracing())
                      Debug.throwing(id," fnfe="+ fnfe);
                    throw fnfe;
                  }
                  if (_recordFileDDN.equalsIgnoreCase("ETO"))
                  {
                    FileNotFoundException fnfe = new FileNotFoundException("enque timed out: "+
                                                        _recordFile.getAbsolutePath());
                    if (Debug.isTracing())
                      Debug.throwing(id," fnfe="+ fnfe);
                    throw fnfe;
                  }
                  // The open then uses the name returned by enq, and the catch block relies on
                  // nativeName equalling _recordFileDDN to know an enqueue must be released.
                  nativeName = _recordFileDDN;
                  if (Debug.isTracing())
                    Debug.println(id," nativeName = "+  nativeName);
                }
         // The wb mode replaces the member's contents, so the saved records are written back
         // before any new output follows them.
         _token = NativeSeqFile.open(nativeName, mode.toString(), _errorObject,
          					  Debug.isTracing());
                if (Debug.isTracing()) Debug.println(id,"_token ="+ _token);
            
                for(int j=0;j<i;j++)
                  {
                    if (Debug.isTracing()) Debug.println(id," j="+ j);
                    // Restores each record with its saved length through the subclass write
                    // method, which runs before the constructor returns.
                    write(save_buffer[j], 0, save_length[j]);
                  }
                break;
              }
              i++;
          }
        }
        else
        {
         // Member found but empty or unreadable: same enqueue logic as above, then a direct open.
         String DspType = _recordFile.getDspType();
         String DD=recordFile.getAbsolutePath();
         DD = DD.substring(0,5);
         
         if (Debug.isTracing()) Debug.println(id," DspType = " + DspType);
         if (Debug.isTracing()) Debug.println(id," DD = " + DD);
         
         if(DD.equalsIgnoreCase("//DD:")||!DspType.equalsIgnoreCase("SHR")) {
         } else {
           _recordFileDDN =
             NativeSeqFile.enq(nativeName, _recordFileDDN, mode.toString(),
                     _errorObject, Debug.isTracing());
           if (Debug.isTracing())
           {
             Debug.println(id," _token = "+  _token);
             Debug.println(id," nativeName = "+  nativeName);
             Debug.println(id," _recordFileDDN = "+  _recordFileDDN);
             Debug.println(id," mode = "+  mode);
           }
           if (_recordFileDDN.equalsIgnoreCase("DATO"))
           {
             FileNotFoundException fnfe = new FileNotFoundException("dynalloc timed out: "+
                                                 _recordFile.getAbsolutePath());
             if (Debug.isTracing())
               Debug.throwing(id," fnfe="+ fnfe);
             throw fnfe;
           }
           if (_recordFileDDN.equalsIgnoreCase("ESE"))
           {
             FileNotFoundException fnfe = new FileNotFoundException("enque error: "+
                                                 _recordFile.getAbsolutePath());
             if (Debug.isTracing())
               Debug.throwing(id," fnfe="+ fnfe);
             throw fnfe;
           }
           if (_recordFileDDN.equalsIgnoreCase("ETO"))
           {
             FileNotFoundException fnfe = new FileNotFoundException("enque timed out: "+
                                                 _recordFile.getAbsolutePath());
             if (Debug.isTracing())
               Debug.throwing(id," fnfe="+ fnfe);
             throw fnfe;
           }
           nativeName = _recordFileDDN;
           if (Debug.isTracing())
             Debug.println(id," nativeName = "+  nativeName);
         }
         _token = NativeSeqFile.open(nativeName, mode.toString(), _errorObject,
                                  Debug.isTracing());
        }
      }
      else {
          // Plain write, or append to a file that is not a PDS member: same enqueue logic, then
          // one open.
          String DspType = _recordFile.getDspType();
          String DD=recordFile.getAbsolutePath();
          DD = DD.substring(0,5);
          
          if (Debug.isTracing()) Debug.println(id," DspType = " + DspType);
          if (Debug.isTracing()) Debug.println(id," DD = " + DD);
          
          if(DD.equalsIgnoreCase("//DD:")||!DspType.equalsIgnoreCase("SHR")) {
          } else {
            _recordFileDDN =
              NativeSeqFile.enq(nativeName, _recordFileDDN, mode.toString(),
                      _errorObject, Debug.isTracing());
            if (Debug.isTracing())
            {
              Debug.println(id," _token = "+  _token);
              Debug.println(id," nativeName = "+  nativeName);
              Debug.println(id," _recordFileDDN = "+  _recordFileDDN);
              Debug.println(id," mode = "+  mode);
            }
            if (_recordFileDDN.equalsIgnoreCase("DATO"))
            {
              FileNotFoundException fnfe = new FileNotFoundException("dynalloc timed out: "+
                                                  _recordFile.getAbsolutePath());
              if (Debug.isTracing())
                Debug.throwing(id," fnfe="+ fnfe);
              throw fnfe;
            }
            if (_recordFileDDN.equalsIgnoreCase("ESE"))
            {
              FileNotFoundException fnfe = new FileNotFoundException("enque error: "+
                                                  _recordFile.getAbsolutePath());
              if (Debug.isTracing())
                Debug.throwing(id," fnfe="+ fnfe);
              throw fnfe;
            }
            if (_recordFileDDN.equalsIgnoreCase("ETO"))
            {
              FileNotFoundException fnfe = new FileNotFoundException("enque timed out: "+
                                                  _recordFile.getAbsolutePath());
              if (Debug.isTracing())
                Debug.throwing(id," fnfe="+ fnfe);
              throw fnfe;
            }
            nativeName = _recordFileDDN;
            if (Debug.isTracing())
              Debug.println(id," nativeName = "+  nativeName);
          }          
        _token =
          NativeSeqFile.open(nativeName, mode.toString(), _errorObject,
                                  Debug.isTracing());
        }
     }
       
    catch (NativeException ne)
    {
      if (Debug.isTracing())
        Debug.println(id," caught ne="+ ne); 
      // An enqueue taken above is released when the open that follows it fails.
      if (nativeName.equals(_recordFileDDN))
        NativeSeqFile.deq(recordFile.getAbsolutePath().substring(OS390_PREFIX_LENGTH), _recordFileDDN,
                          _accessType, new NativeException(), Debug.isTracing());
      // Only external I/O failures become FileNotFoundException carrying the full path; any other
      // native error is rethrown by the exception itself.
      if (! ne.isInternalError()  &&  ne.isIOException())
      {
        FileNotFoundException fnfe =
          new FileNotFoundException(_recordFile.getAbsolutePath());
        if (Debug.isTracing())
          Debug.throwing(id," fnfe="+ fnfe);
        throw fnfe;
      }
      if (Debug.isTracing())
        Debug.throwing(id," ne="+ ne);
      ne.rethrowError();
    }
    if (Debug.isTracing())
      Debug.exit(id," _token="+ _token);
  }
  
  /**
   * Sends any pending block, closes the native handle, then dequeues under the same condition the
   * constructor used to enqueue.
   */
  public final void close() 
    throws IOException
  {
    final String id =
      Debug.isTracing() ? CID + ".close()" : null;
    if (Debug.isTracing())
      Debug.entry(id);  	
	int bufferSize = 0;
	byte[] bdw = new byte[4];
	if (Debug.isTracing()) Debug.println(id,"_recordIncrementor="+ _recordIncrementor);
	// With no buffered records nothing is written, so an empty block is never sent.
	if (_recordIncrementor != 0) {
	    if (Debug.isTracing()) Debug.println(id,"bufferSize="+ _buffer.size());
	    try {
	    	byte[] buf = _buffer.toByteArray();
	    	// For VB the first four bytes of the buffered block are overwritten with a descriptor
	    	// whose length counts those four bytes too; any other format is written exactly as
	    	// buffered.
	    	if (_recordFormat.equals("VB")){
		    	bufferSize = _buffer.size();
		    	setDataSize(bdw, bufferSize);
		    	System.arraycopy( bdw, 0, buf, 0, 4);
		        // The buffer is reset before the native write, so a failed write still discards
		        // the block.
		        _buffer.reset();	
	            NativeSeqFile.writeBlockVb(buf, _token, _errorObject.getErrorCheckerToken(),
	                    _errorObject, Debug.isTracing());
			    _recordIncrementor = 0;	    	
	    	}
	    	else {
		        _buffer.reset();
	            NativeSeqFile.writeBlock (buf, _token, _errorObject.getErrorCheckerToken(),
	                    _errorObject, Debug.isTracing());
			    _recordIncrementor = 0;	    	
	    	}
	    } catch (NativeException ne) { ne.rethrow(); }
	}

    if (_token != 0) {
      int token = _token;
      // The token is cleared before the native close, so a second close call skips closing and
      // dequeuing even if the first close failed.
      _token = 0;
      NativeSeqFile.close(token, _errorObject, Debug.isTracing());
	String DspType = _recordFile.getDspType();
    String DD=_recordFile.getAbsolutePath();

    DD = DD.substring(0,5);
    
    if (Debug.isTracing()) Debug.println(id," DspType = " + DspType);
    if (Debug.isTracing()) Debug.println(id," DD = " + DD);
    
      // Mirrors the constructor's enqueue test, so deq runs only where enq could have run.
      if(DD.equalsIgnoreCase("//DD:")||!DspType.equalsIgnoreCase("SHR")) {} else {
        int rc = 0;
        String nativeName = _recordFile.getAbsolutePath();
        Debug.jrioAssert(nativeName.startsWith("//"));
        // The dataset name is rebuilt from the path because the constructor's local nativeName was
        // replaced by the enqueued name.
        nativeName = nativeName.substring(OS390_PREFIX_LENGTH);
        rc =
          NativeSeqFile.deq(nativeName, _recordFileDDN, _accessType, _errorObject,
                            Debug.isTracing());
        if (Debug.isTracing())
        {
          Debug.println(id," rc  = "+  rc);
          Debug.println(id," nativeName = "+  nativeName);
          Debug.println(id," _recordFileDDN = "+  _recordFileDDN);
          Debug.println(id," _accessType = "+  _accessType);
        }
      }
    }
    if (Debug.isTracing())
      Debug.exit(id);	
  }
  
  /**
   * Writes the pending block the same way close does and then flushes the native handle, leaving
   * the file open and any enqueue held.
   */
  public final void flush() 
    throws IOException{

    final String id =
      Debug.isTracing() ? CID + ".flush()" : null;
    if (Debug.isTracing())
      Debug.entry(id);  	
	int bufferSize = 0;
	byte[] bdw = new byte[4];
	if (Debug.isTracing()) Debug.println(id,"_recordIncrementor="+ _recordIncrementor);
	if (_recordIncrementor != 0) {
	    if (Debug.isTracing()) Debug.println(id,"bufferSize="+ _buffer.size());
	    try {
	    	byte[] buf = _buffer.toByteArray();
	    	if (_recordFormat.equals("VB")){
		    	bufferSize = _buffer.size();
		    	setDataSize(bdw, bufferSize);
		    	System.arraycopy( bdw, 0, buf, 0, 4);
		        _buffer.reset();	
	            NativeSeqFile.writeBlockVb(buf, _token, _errorObject.getErrorCheckerToken(),
	                    _errorObject, Debug.isTracing());
			    _recordIncrementor = 0;	    	
	    	}
	    	else {
		        _buffer.reset();
	            NativeSeqFile.writeBlock (buf, _token, _errorObject.getErrorCheckerToken(),
	                    _errorObject, Debug.isTracing());
			    _recordIncrementor = 0;	    	
	    	}
	    } catch (NativeException ne) { ne.rethrow(); }
	}
    try
    {
      // Runs even when no block was pending, so earlier native writes are still flushed.
      NativeSeqFile.fflush(_token, _errorObject, Debug.isTracing());
    }
    catch (NativeException ne)
    {
      ne.rethrow();
    }

      if (Debug.isTracing())
      Debug.exit(id);
}

  // writes the block size into the first two bytes of a 4-byte block descriptor word
  static final void setDataSize(byte[] variableRecordBytes, int recordSize) {
	    final String id =
	      Debug.isTracing() ? CID + ".setDataSize(byte[])" : null;
	    if (Debug.isTracing())
	    	Debug.entry(id,  " recordSize="+ recordSize);  	
	    // Splits the size into a big-endian 16-bit value; for 1004, high is 3 and low is 236
	    // because 3 times 256 is 768. Sizes above 65535 keep only the low eight bits of the high
	    // byte after the cast.
	    byte high = (byte) (recordSize/256);
	    byte low  = (byte) (recordSize % 256);
	    variableRecordBytes[0] = high;
	    variableRecordBytes[1] = low;
	    variableRecordBytes[2] = 0;
	    variableRecordBytes[3] = 0;
	    // Masking gives the unsigned values for the trace, since a byte of 236 reads as -20 when
	    // widened.
	    int ihigh=((int) high) & 0x000000FF;
	    int ilow=((int) low) & 0x000000FF;
	    if (Debug.isTracing())
	        Debug.exit(id," high="+ ihigh +" low="+ ilow);
	  }

  /**
   * Implementations add records to the output; the constructor uses the three-argument form to
   * restore saved PDS member records.
   */
  public abstract void write (IRecord record)
    throws IOException;

  public abstract void write (byte[] buffer, int offset, int len)
    throws IOException;

  public abstract void write (byte[] buffer)
    throws IOException;

}
