package com.ibm.recordio.os390nonvsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Implementation of <code>IRandomAccessRecordFile</code> for 
 * non-VSAM record files on OpenEdition.
 * 
 * <p>
 * The abstract methods of this class like <code>write(...)</code>, 
 * <code>read(...)</code> and <code>seek(...)</code> are implemented by 
 * subclasses.
 * 
 */
public abstract class RandomAccessRecordFile 
  implements IConstants, IRandomAccessRecordFile
{

  /**
   * ID String.
   */
  private static final String CID = "com.ibm.recordio.os390nonvsam.RandomAccessRecordFile<$Revision: 1.48 $>";

  /**
   * Object to get details from thrown native exceptions; re-used internally.
   */
  protected INativeException  _errorObject        = null;  
  
  /**
   * Native open mode string built from the <tt>"rw"</tt> or <tt>"r"</tt> 
   * mode that was passed to the constructor.
   * 
   */
  protected String            _mode               = null; 
  
  /**
   * Saved reference to the underlying record file that was passed to the 
   * constructor. This is needed to allow the underlying native file to be
   * closed in <code>close()</code>.
   * 
   */
  protected IRecordFile       _recordFile         = null; 
  
  /**
   * File token originally assigned by native open(); if this is zero, then 
   * it follows that the native file has been closed.
   * 
   */
  protected int               _token              = 0; 
  
  /**
   * This attribute is used to determine the type of file access that is 
   * requested and is passed to deq. A value of '1' denotes a read-only 
   * type of access. A value of '2' denotes a write or update type of access. 
   *
   */
  protected int               _accessType         = 2;  //default to write access  

  /**
   * DDNAME returned by enq when the data set is enqueued; used in place of
   * the data set name for NativeSeqFile open.
   */ 
  protected String            _recordFileDDN      = "DD:SYSxxxxx";

   /**
   * Logical record length of remote file.
   * 
   */
  protected int               _logicalRecordLength;
    
  /*
   * Record format of remote file.
   * 
   */
  protected String            _recordFormat;
    
  /*
   * Buffer for reading and writing, sized to the logical record length.
   * 
   */
  protected byte[]            _buffer                       = null;

  /**
   * Constructor common to the random access record file implementations.
   * Builds the open mode, enqueues the record file if required, then opens 
   * it.
   *  
   * @param recordFile  record file to open for random reading or writing.
   * @param mode        must be "r" or "rw".
   * @throws IOException if an I/O error occurs or the file cannot be 
   *                     enqueued or opened.
   * @throws SecurityException if access to the underlying record file for the 
   *                           requested mode is disallowed.
   */

  protected RandomAccessRecordFile(IRecordFile    recordFile,
                                   String         mode
                                   ) 
    throws IOException, SecurityException
  {
    final String id = !Debug.isTracing() ? null 
      : CID+".<init>(IRecordFile, String)";
    
    if (Debug.isTracing())
      Debug.entry(id);
    
    _recordFile = recordFile;
    if (Debug.isTracing())
      Debug.entry(id, " _recordFile=" + _recordFile);
    
    _errorObject = new NativeException();
    
    ///////////////////////////////////////
    //   CHECK PARAMETERS AND GET FILENAME
    ///////////////////////////////////////
    
    // For all practical purposes, a zos record file must have an absolute name.
    String nativeName = recordFile.getAbsolutePath();
    // The path must begin with "//"; stripping OS390_PREFIX_LENGTH characters leaves the data set
    // name that enq and open expect.
    Debug.jrioAssert(nativeName.startsWith("//"));
    nativeName = nativeName.substring(OS390_PREFIX_LENGTH);
    
    // Get record length
    _logicalRecordLength = recordFile.getRecordLength();
    
    // Get record format
    _recordFormat = recordFile.getRecordFormat();
    
    // Allocate buffer to desired size
    _buffer = new byte[_logicalRecordLength];

    // Build mode string and check record file. For random access we always
    // have record files opened in binary mode. _mode is assembled here from 
    // more than one part.
    StringBuffer sb = new StringBuffer("type=record,lrecl=");
    
    // The lrecl in the mode string comes from the record file itself, so the native open uses the
    // same record length that sizes _buffer.
    sb.append(_logicalRecordLength);
    
    if (mode.equals("rw")) {
      
      // The open mode has to come first in the native mode string, so it is inserted at the front
      // after the type and lrecl parts are built. For example, an FB file with length 80 opened
      // "rw" gives "wb+,type=record,lrecl=80,recfm=fb".
      sb.insert(0, "wb+,"); 
      // This is called for its access check; any SecurityException it raises stops construction
      // before anything is enqueued or opened.
      _recordFile.canWrite ();
      
      // Assume fb/vb only for now
      if (_recordFormat.equals("FB")) {
        sb.append(",recfm=fb");
      }
      else {
        // Every record format other than "FB" is opened as variable blocked here.
        sb.append(",recfm=vb");  
      }
    }
    else if (mode.equals("r")) {
      // Read mode leaves the record format to the file by using recfm=*, so no FB/VB choice is
      // made.
      sb.insert(0, "rb, ");
      sb.append(",recfm=*");
      _recordFile.canRead ();
      
      // deq in close() receives this value, so it must stay 1 for read-only opens and 2 otherwise.
      _accessType = 1;  //read-only access   
    }
    else {
      // Any mode other than exactly "r" or "rw" is rejected before any native call is made.
      IllegalArgumentException iae = new IllegalArgumentException("mode="+mode);
      if (Debug.isTracing()) 
        Debug.throwing(id, " iae="+iae);
      throw iae;
    }
    
    _mode = sb.toString();
    
    if (Debug.isTracing())
      Debug.println(id, " _mode="+_mode);
    
    try {
      /*
       * If the file is not addressed by a DD name and its DSP type is SHR,
       * the data set is enqueued first and then opened through the DD name
       * returned by enq.
       */    
      String DspType = _recordFile.getDspType();
      String DD      = recordFile.getAbsolutePath();
      boolean enqueued = false;
      // The first five characters are compared with "//DD:" to tell a DD-name path from a data set
      // name. A path shorter than five characters makes substring throw.
      DD = DD.substring(0,5);
      
      if (Debug.isTracing()) {
        Debug.println(id, " DspType = " + DspType);
        Debug.println(id, " DD = " + DD);
      }
      
      // Only SHR data sets that are not addressed through a DD name are enqueued. close() repeats
      // this same test to decide on deq, so the two conditions must stay in step.
      if (!DD.equalsIgnoreCase("//DD:") && DspType.equalsIgnoreCase("SHR")) {
      
        //////////////////////////////////////////////////////
        //  ENQUEUE THE RECORD FILE
        //////////////////////////////////////////////////////      
        
        _recordFileDDN = NativeSeqFile.enq(nativeName, 
                                           _recordFileDDN,
                                           _mode,                         
                                           _errorObject, 
                                           Debug.isTracing());
        if (Debug.isTracing()) {
              Debug.println(id, " _token = "         + _token);
              Debug.println(id, " nativeName = "     + nativeName);
              Debug.println(id, " _recordFileDDN = " + _recordFileDDN);
              Debug.println(id, " _mode = "          + _mode);
        }
      
        // On failure a special identifier is returned instead of a DD name.
        if (_recordFileDDN.equalsIgnoreCase("DATO"))
        {
          // These sentinel strings come back from enq in place of a DD name. Each one becomes a
          // FileNotFoundException, so the file is never opened and _token stays 0.
          FileNotFoundException fnfe = new FileNotFoundException(
            "dynalloc timed out: " + _recordFile.getAbsolutePath());
          if (Debug.isTracing()) 
            Debug.throwing(id, " fnfe="+fnfe);
          throw fnfe;
        }
        else if (_recordFileDDN.equalsIgnoreCase("ESE"))
        {
          FileNotFoundException fnfe = new FileNotFoundException(
            "enque error: " + _recordFile.getAbsolutePath());
          if (Debug.isTracing()) 
            Debug.throwing(id, " fnfe="+fnfe);
          throw fnfe;
        }
        else if (_recordFileDDN.equalsIgnoreCase("ETO"))
        {
          FileNotFoundException fnfe = new FileNotFoundException(
            "enque timed out: " + _recordFile.getAbsolutePath());
          if (Debug.isTracing()) 
            Debug.throwing(id, " fnfe="+fnfe);
          throw fnfe;
        }
        
        // The enq succeeded. We will now use the returned DD name for open().
        nativeName = _recordFileDDN;
        enqueued = true;
        
        if (Debug.isTracing())
          Debug.println(id, " nativeName = " + nativeName);
      }
      
      ///////////////////////////////////////////
      //   OPEN THE RANDOM ACCESS RECORD FILE
      ///////////////////////////////////////////
      
      try {
        _token = NativeSeqFile.open(nativeName, 
                                    _mode, 
                                    _errorObject,                         
                                    Debug.isTracing());                     
      }
      catch (NativeException openError) {
        // The data set was enqueued but could not be opened, so release it.
        if (enqueued)
          NativeSeqFile.deq(recordFile.getAbsolutePath().substring(OS390_PREFIX_LENGTH),
                            _recordFileDDN,
                            _accessType,
                            new NativeException(),
                            Debug.isTracing());
        throw openError;
      }
        
	  
    }
    catch (NativeException ne) {
      if (Debug.isTracing())
        Debug.println(id, " caught ne=" + ne);
      
      // Internal errors skip the FileNotFoundException mapping and reach rethrowError below.
      if (ne.isInternalError()) {
        // do nothing
      }
      else if (ne.isIOException()) {
        // An I/O failure from enq or open is reported as the file not being found, with the full
        // path as the message.
        FileNotFoundException fnfe = new FileNotFoundException(_recordFile.getAbsolutePath());
        if (Debug.isTracing()) 
          Debug.throwing(id, " fnfe="+fnfe);
        throw fnfe;
      }
        
      if (Debug.isTracing()) 
        Debug.throwing(id, " ne="+ne);
      ne.rethrowError();
    }

    if (Debug.isTracing())
      Debug.exit(id, " _token="+_token);
  }
  
  /**
   * Closes this random access file, and dequeues it if it was enqueued. 
   * 
   * @throws IOException if an I/O error occurs. 
   * 
   */
  
  public final void close()
    throws IOException
  {
    final String id = !Debug.isTracing() ? null 
      : CID+".close()";
    
    if (Debug.isTracing())
      Debug.entry(id);
     
    // A zero token means the file was never opened or is already closed, so calling close a second
    // time does nothing.
    if (_token != 0) { // Already closed?
      
      // Clear the token before the native close so the file counts as closed.
      int token = _token;
      // The token is zeroed before the native close, so even if that close throws, the object
      // counts as closed and a later close() will not close the file again.
      _token = 0;
      
      NativeSeqFile.close(token, _errorObject, Debug.isTracing()); 
      
      /*
       * Once a dataset is closed, deq is then issued to un-enqueue the file
       * if it is not addressed by a DD name and its DspType is SHR.
       */    
      String DspType = _recordFile.getDspType();
      String DD      = _recordFile.getAbsolutePath();
      DD = DD.substring(0,5);
      
      if (Debug.isTracing()) {
        Debug.println(id, " DspType = " + DspType);
        Debug.println(id, " DD = " + DD);
      }
    
      // This must match the enqueue condition in the constructor, so deq is issued only for files
      // that were enqueued.
      if (!DD.equalsIgnoreCase("//DD:") && DspType.equalsIgnoreCase("SHR")) {
      
        //////////////////////////////////////////////////////
        //  UNENQUEUE RECORD FILE IF IT WAS ENQUEUED
        //////////////////////////////////////////////////////
  
        int rc = 0;
        String nativeName = _recordFile.getAbsolutePath();
        // For practical purposes, zos record file must have an absolute name.
        Debug.jrioAssert(nativeName.startsWith("//"));
        nativeName = nativeName.substring(OS390_PREFIX_LENGTH);
      
        // The deq receives the DD name that enq returned and the access type set at open time; its
        // return code is only traced.
        rc = NativeSeqFile.deq(nativeName,
                               _recordFileDDN,
                               _accessType, 
                               _errorObject, 
                               Debug.isTracing()); 
        if (Debug.isTracing()) {
          Debug.println(id, " rc  = "            + rc);
          Debug.println(id, " nativeName = "     + nativeName);
          Debug.println(id, " _recordFileDDN = " + _recordFileDDN);       
          Debug.println(id, " _accessType = "    + _accessType);
        }
      }
    }
    
    if (Debug.isTracing()) 
      Debug.exit(id);
  }
  
  public final int getRecordLength()
  {
    return _logicalRecordLength;
  }
  
  /**
   * Gets record format of remote file.
   */
  public final String getRecordFormat()
  {
    return _recordFormat;
  }
  
  /**
   * Writes record to file. See description in <code>IRecordFile</code>.
   */
  public abstract void write(IRecord record) throws IOException, IllegalArgumentException;

  /**
   * Writes a subset of bytes to file. See description in 
   * <code>IRecordFile</code>.
   */
  public abstract void write(byte[] b, int off, int len) throws IOException;

  /**
   * Writes bytes to file. See description in <code>IRecordFile</code>.
   */
  public abstract void write(byte[] b) throws IOException;
  
  /**
   * Seeks in file. See description in <code>IRecordFile</code>.
   */
  public abstract void seek(long position) throws IOException;

  /**
   * Reads bytes from file. See description in <code>IRecordFile</code>.
   */
  public abstract int read(IRecord record) throws IOException;

  /**
   * Reads bytes from file. See description in <code>IRecordFile</code>.
   */
  public abstract int read(byte[] b, int off, int len) throws IOException;

  /**
   * Reads bytes from file. See description in <code>IRecordFile</code>.
   */
  public abstract int read(byte[] b) throws IOException;
  
  /**
   * Positions previous record in file. See description in 
   * <code>IRandomAccessRecordFile</code>.
   */
  public abstract void positionPrevious() throws IOException;

  /**
   * Positions next record in file. See description in 
   * <code>IRandomAccessRecordFile</code>.
   */
  public abstract void positionNext() throws IOException;

  /**
   * Positions last record in file. See description in 
   * <code>IRandomAccessRecordFile</code>.
   */
  public abstract void positionLast() throws IOException;

  /**
   * Positions first record in file. See description in 
   * <code>IRandomAccessRecordFile</code>.
   */
  public abstract void positionFirst() throws IOException;
  
}
