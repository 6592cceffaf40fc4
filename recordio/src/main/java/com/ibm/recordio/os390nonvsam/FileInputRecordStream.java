/*
 * Base class for record input streams over host sequential data sets. The constructor opens the
 * file through NativeSeqFile in whole-block, undefined-format mode and keeps the returned token;
 * close releases it. For a named data set with "SHR" disposition, access goes through an enqueue
 * that returns a DD name to open. That enqueue is released if the open fails or when the stream
 * closes. Paths beginning "//DD:" are opened directly. Subclasses supply the read methods, using
 * the protected buffer, lengths and format copied from the record file.
 */
package com.ibm.recordio.os390nonvsam;

import com.ibm.record.IRecord;
import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.impl.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class FileInputRecordStream implements IConstants, IFileInputRecordStream {

  /**
   * The CID constant is a canonical modid which can be used to easily
   * locate this file in both source and object forms.
   */
  private static final String CID = "com.ibm.recordio.os390nonvsam.FileInputRecordStream<$Revision: 1.35 $>";

  protected NativeException _errorObject = null;
  protected IRecordFile     _recordFile = null;
  /**
   * A value of 0 means no native file is open; close tests this and resets it.
   */
  protected int             _token      = 0;

  /**
   * Passed unchanged to every deq call.
   */
  protected int    _accessType      =  1;
  /**
   * Given to enq as its starting DD name and replaced by what enq returns. close later passes that
   * value to deq.
   */
  protected String _recordFileDDN   = "DD:SYSxxxxx"; 

  protected int _logicalRecordLength;
  protected int _logicalBlockSize;
  protected boolean _blockRead = true;
  protected int _numberOfRecordsRead = 0;
  protected int _recordIncrementor   = 0;

  protected String _recordFormat  = null;
  protected byte[] _buffer        = null;

  FileInputRecordStream(IRecordFile recordFile ) throws FileNotFoundException {

    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.FileInputRecordStream<$Revision: 1.35 $>.<init>(IRecordFile,boolean)";
    }
    if (Debug.isTracing()) {
      Debug.entry( me,
                  " recordFile=" + recordFile );
    }

    _recordFile = recordFile;

    String nativeName = recordFile.getAbsolutePath();
    // The path must begin with "//", which OS390_PREFIX_LENGTH strips on the next line.
    Debug.jrioAssert(nativeName.startsWith("//"));
    nativeName = nativeName.substring(OS390_PREFIX_LENGTH);

    if (Debug.isTracing()) {
      Debug.println(me, " _recordFile=" + _recordFile);
    }

    _errorObject = new NativeException();

    _logicalRecordLength = _recordFile.getRecordLength();
    _logicalBlockSize    = _recordFile.getBlockSize();
    _recordFormat        = _recordFile.getRecordFormat();

    // Sized to one block because each native read in this mode returns at most one block.
    _buffer = new byte[_logicalBlockSize];

    // The block size serves as lrecl with recfm=u, so reads return whole blocks. Example: block
    // size 6160 gives "rb,type=record,lrecl=6160,recfm=u,noseek".
    String mode = "rb,type=record,lrecl=" + _logicalBlockSize + ",recfm=u,noseek";

    if (Debug.isTracing()) {
      Debug.println(me, " mode=" + mode);
    }

    try {
      String DspType = _recordFile.getDspType();
      String DD =recordFile.getAbsolutePath();
      // Requires an absolute path at least five characters long; its first five characters decide
      // whether the path names a DD.
      DD = DD.substring(0,5);

      if (Debug.isTracing()) {
        Debug.println(me,  " DspType = " + DspType );
        Debug.println(me,  " DD = "      + DD );
      }

      if (!DD.equalsIgnoreCase("//DD:")) {
        if (DspType.equalsIgnoreCase("SHR")) {
          _recordFileDDN = NativeSeqFile.enq( nativeName ,
                     _recordFileDDN,
                     mode,
                     _errorObject,
                     Debug.isTracing() );

          if (Debug.isTracing()) {
            Debug.println(me, " _token = "        + _token   );
            Debug.println(me, " nativeName = "      + nativeName );
            Debug.println(me, " _recordFileDDN = " + _recordFileDDN);
            Debug.println(me, " mode = "          + mode     );
          }

          // enq reports failure by returning one of these codes instead of a DD name. Each code
          // becomes a FileNotFoundException, which passes the NativeException handler below
          // untouched.
          if (_recordFileDDN.equalsIgnoreCase("DATO")) {
            FileNotFoundException fnfe =
              new FileNotFoundException("dynalloc timed out: " + _recordFile.getAbsolutePath());

            if (Debug.isTracing()) {
              Debug.throwing(me, " fnfe=" + fnfe);
            }

            throw fnfe;

          } else if (_recordFileDDN.equalsIgnoreCase("ESE")) {
            FileNotFoundException fnfe =
              new FileNotFoundException("enque error: " + _recordFile.getAbsolutePath());

            if (Debug.isTracing()) {
              Debug.throwing(me, " fnfe=" + fnfe);
            }

            throw fnfe;

          } else if (_recordFileDDN.equalsIgnoreCase("ETO")) {
            FileNotFoundException fnfe =
              new FileNotFoundException("enque timed out: " + _recordFile.getAbsolutePath());

            if (Debug.isTracing()) {
              Debug.throwing(me, " fnfe=" + fnfe);
            }

            throw fnfe;
          }

          // From here on, the open uses the DD name returned by enq instead of the data set name.
          nativeName = _recordFileDDN;

          if (Debug.isTracing()) {
            Debug.println(me, " nativeName = " + nativeName );
          }
        }
      }
      try {
        _token = NativeSeqFile.open(nativeName,
                                    mode,
                                    _errorObject,
                                    Debug.isTracing());
      } catch (NativeException ne) {
        // Uses the same DD and "SHR" test as the enqueue, so deq runs only when enq did. The
        // original NativeException is then rethrown.
        if (!DD.equalsIgnoreCase("//DD:") && DspType.equalsIgnoreCase("SHR")) {
          NativeSeqFile.deq(recordFile.getAbsolutePath().substring(OS390_PREFIX_LENGTH),
                            _recordFileDDN,
                            _accessType,
                            _errorObject,
                            Debug.isTracing());
        }
        throw ne;
      }

    } catch (NativeException ne) {
      if (Debug.isTracing()) {
        Debug.println(me, " caught ne=" + ne);
      }

      // An I/O failure that is not internal is reported as FileNotFoundException. Any other
      // NativeException goes through rethrowError.
      if (!ne.isInternalError() && ne.isIOException()) {
          FileNotFoundException fnfe = new FileNotFoundException(_recordFile.getAbsolutePath());

          if (Debug.isTracing()) {
            Debug.throwing(me, " fnfe=" + fnfe);
          }

          throw fnfe;
      }
      
      if (Debug.isTracing()) {
        Debug.throwing(me, " ne=" + ne);
      }
          
      ne.rethrowError();
    }

    if (Debug.isTracing()) {
      Debug.exit(me, " _token=" + _token);
    }
  } // <init>(IRecordFile)

  public abstract int read(byte[] buffer) throws IOException;
  public abstract int read(byte[] buffer, int offset, int count) throws IOException;
  public abstract int read(IRecord recordObject) throws IOException;

  public final void close() throws IOException {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.FileInputRecordStream<$Revision: 1.35 $>.close()";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }

    if (_token != 0) {
      int token = _token;
      // The token is cleared before the native close, so a second call to close finds 0 and does
      // nothing.
      _token = 0;
      NativeSeqFile.close(token, _errorObject, Debug.isTracing());

      String DspType = _recordFile.getDspType();
      String DD =_recordFile.getAbsolutePath();
      DD = DD.substring(0,5);

      if (Debug.isTracing()) {
        Debug.println(me,  " DspType = " + DspType );
        Debug.println(me,  " DD = "      + DD );
      }

      // Repeats the constructor's test, so deq runs only for streams that enqueued on open. The rc
      // it returns is only traced.
      if (!DD.equalsIgnoreCase("//DD:")) {
        if (DspType.equalsIgnoreCase("SHR")) {


          int rc = 0;
          String nativeName = _recordFile.getAbsolutePath();
          Debug.jrioAssert(nativeName.startsWith("//"));
          nativeName = nativeName.substring(OS390_PREFIX_LENGTH);

          rc = NativeSeqFile.deq( nativeName ,
              _recordFileDDN,
              _accessType,
              _errorObject,
              Debug.isTracing() );

          if (Debug.isTracing()) {
            Debug.println(me, " rc  = "          + rc  );
            Debug.println(me, " nativeName = "      + nativeName );
            Debug.println(me, " _recordFileDDN = " + _recordFileDDN);
            Debug.println(me, " _accessType = "   + _accessType );
          }
        }
      }
    }

    if (Debug.isTracing()) {
      Debug.exit(me);
    }
  } // close()

}
