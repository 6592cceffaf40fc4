/*
 * Models a partitioned data set directory on the host. It extends DataSetName with a fixed 80-byte
 * "FB" default, allocation settings held in inherited fields, equality by absolute path, and
 * creation of a data set modeled on another directory. Subclasses supply existence, listing,
 * renaming and deletion. list(filter) hands this object to a name filter as its callback.
 * mkdirLike checks exists() first, then opens the data set for write through NativeSeqFile and
 * closes it at once. Two static helpers turn fixed-width encoded name buffers into trimmed Java
 * strings.
 */
package com.ibm.recordio.os390nonvsam;

import com.ibm.recordio.IDirectory;
import com.ibm.recordio.INameArrayFilter;
import com.ibm.recordio.RecordIOException;
import com.ibm.recordio.RecordIORuntimeException;
import com.ibm.recordio.driver.INameArrayFilterCallback;
import com.ibm.recordio.impl.Debug;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements both the IDsorgPo and IDsorgPs interfaces, and acts as the INameArrayFilterCallback
 * that list(filter) passes to the filter.
 */
public abstract class Directory
  extends DataSetName
  implements IConstants, IDirectory, IDsorgPo, IDsorgPs, INameArrayFilterCallback
{
   /**
     * The CID constant is a canonical modid which can be used to easily
     * locate this file in both source and object forms.
     */
   private static final String CID = "com.ibm.recordio.os390nonvsam.Directory";

  /*
   * Constructor
   */
  Directory(String dirName) {
    // The values 80 and "FB" are fixed for every directory built here, whatever dirName names.
    super(dirName, 80, "FB");

    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.<init>(String)";
    }

    if (Debug.isTracing()) {
       Debug.println(me, " dirName=" + dirName);
    }
  }

  /**
   * Tests if this directory is the same as the specified directory.
   * 
   * @param   obj     another directory being compared to this one
   * @return  <code>true</code> if the directory is the same as the specified directory;
   *           <code>false</code> otherwise.
   */
  public final boolean equals(Object obj) {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.equals()";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }

    boolean equal = false;
    // Any IDirectory qualifies, not only this class, so two implementations naming the same
    // absolute path compare equal. The comparison uses case-sensitive String.equals.
    if ((obj != null) && (obj instanceof IDirectory)) {
      IDirectory dir = (IDirectory)obj;
      if (dir.getAbsolutePath().equals(this.getAbsolutePath())) {
        equal = true;
      }
    }

    if (Debug.isTracing()) {
      Debug.exit(me);
    }
    return equal;
  } // equals()

  protected final int MAX_NAMES_TO_READ = 5000;

  /**
   * Decodes every fixed-width name in the byte arrays, in enumeration order, into one array of
   * length maxNames. Slots after the last decoded name stay null. The total number of names across
   * all arrays must not exceed maxNames, or the store at result[strCount++] runs past the end.
   * Example: byteLen 8 with arrays of 16 and 8 bytes gives three names in result[0] to result[2].
   */
  static String[] byteArrayVectorToStringArray(Vector byteArrays, 
                                               int    maxNames, 
                                               int    byteLen ) {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.byteArrayVectorToStringArray(Vector, int, int)";
    }

    String[] result = new String[maxNames];
    int strCount = 0;

    Enumeration iter = byteArrays.elements();
    while (iter.hasMoreElements()) {
      byte[] bytes = (byte[])iter.nextElement();
      // Each array must hold a whole number of byteLen-sized names; a partial tail would otherwise
      // be dropped by the division below.
      Debug.jrioAssert(bytes.length % byteLen == 0);
      int numEntries = bytes.length / byteLen;

      for (int i = 0; i < numEntries; i++) {
        try {
          // Entry i occupies bytes i*byteLen up to (i+1)*byteLen. For byteLen 8, entry 2 starts at
          // offset 16.
          String subordinate = new String(bytes, i*byteLen, byteLen, FILE_ENCODING);
          subordinate = subordinate.trim();
          result[strCount++] = subordinate;
        } catch (UnsupportedEncodingException uee) {
          // An unsupported FILE_ENCODING becomes an unchecked RecordIORuntimeException with a
          // bundle message key, so callers declare no checked exception.
          Object[] messageInserts = { "byteArrayVectorToStringArray", uee.toString() };
          RecordIORuntimeException rre = 
            new RecordIORuntimeException("com.ibm.recordio.os390nonvsam.MessageBundleForNonvsam",
                                         "Directory.caughtException",
                                         messageInserts);
          if (Debug.isTracing()) {
            Debug.throwing(me, " rre=" + rre);
          }
          throw rre;
        }
      } // for (i)
    } // while (iter)

    return result;

  } // byteArrayVectorToStringArray()

  /**
   * Same decoding as the Vector version, but for a single buffer. The result has exactly
   * bytes.length / byteLen entries, so no slot is null. Example: 24 bytes with byteLen 8 give
   * names decoded from offsets 0, 8 and 16.
   */
  static String[] byteArrayToStringArray(byte[] bytes, int byteLen) {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.byteArrayToStringArray(Vector, int, int)";
    }

    // byteLen is asserted positive before it is used as a divisor and a slice width.
    Debug.jrioAssert(byteLen > 0);
    Debug.jrioAssert(bytes.length % byteLen == 0);
    int numEntries = bytes.length / byteLen;

    String[] result = new String[numEntries];
    for (int i = 0; i < numEntries; i++) {
      try {
        String subordinate = new String(bytes, i*byteLen, byteLen, FILE_ENCODING);
        // Trimming strips the blank padding that fills each fixed-width slot.
        subordinate = subordinate.trim();
        
        if (Debug.isTracing()) {
          Debug.println(me, " i=" + i + " subordinate=" + subordinate);
        }
        result[i] = subordinate;
      } catch (UnsupportedEncodingException uee) {
        Object[] messageInserts = { "byteArrayToStringArray", uee.toString() };
        RecordIORuntimeException rre = 
          new RecordIORuntimeException("com.ibm.recordio.os390nonvsam.MessageBundleForNonvsam",
                                       "Directory.caughtException",
                                       messageInserts);
        if (Debug.isTracing()) {
          Debug.throwing(me, " rre=" + rre);
        }
        throw rre;
      }
    } // for (i)

    return result;

  } // byteArrayToStringArray()

  /**
   * Returns an array of strings denoting the file and directory names in this
   * directory that are selected by the given filter.
   * 
   * @param  filter filter used to select file names.
   * 
   * @return an array of strings naming the selected files and directories in this
   *          directory.
   */
  public final String[] list(INameArrayFilter filter) {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.list(INameArrayFilter)";
    }
    if (Debug.isTracing()) {
      Debug.entry(me, " filter=" + filter);
    }

    // Use the filter to select the file name.
    String[] selectedNames = filter.select(this);
    if (Debug.isTracing()) {
      Debug.exit(me, " selectedNames=" + selectedNames);
    }

    return selectedNames;
  } // list(filter)

  public byte[] getDates() throws RecordIOException {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.getDates()";
    }

    // Each call returns a new 32-byte array; this method writes nothing into it, so it holds only
    // zero bytes.
    byte[] ISO8601Dates = new byte[32];
    if (Debug.isTracing()) {
      Debug.println(me);
    }
    return ISO8601Dates;
  } // getDates()

  public boolean mkdir() {
    // Always returns false and creates nothing.
    boolean result = false;
    return result;
  } // mkdir()

  /**
   * Creates this data set only if it does not yet exist, taking record format and length from the
   * model when the model exists. Returns true only after the native open and close both succeed.
   * Returns false when this data set already exists, when the model is not a Directory, when the
   * model's native name fails the existence check, or when native code throws NativeException.
   */
  public boolean mkdirLike(IDirectory modelDirectory) {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.mkdirLike()";
    }

    // Set-up the mode string
    StringBuffer mode = new StringBuffer("wb,type=record");

    // Declare other variables needed by the native interface.
    byte[] nativeDSNBytes = null;
    int[] attributes = null;
    byte[] volser = null;
    int[] fileStats = null;

    if (Debug.isTracing()) {
      Debug.entry( me, 
                  " modelDirectory=" + modelDirectory );
    }

    boolean result = false;

    boolean modelExists = modelDirectory.exists();
    // When the model and this object name the same path, the model's answer is reused instead of
    // calling exists() a second time.
    boolean dirDoesNotExist = modelDirectory.equals(this) ? !modelExists : !this.exists();

    try {
      // Make this Directory (PDS data set) like the one given.

      if (dirDoesNotExist) {

        // Take the record attributes from the model, then create this data set
        // by opening it for write and closing it again.
        if (modelExists) {

          // This IllegalArgumentException, like the one below, is caught at the end of the method,
          // so its only effect is a false return.
          if ( !(modelDirectory instanceof Directory) ) {
            throw new IllegalArgumentException("modelDirectory=" + modelDirectory);
          }

          // Only format and length are copied from the model; the blocking flag and allocation
          // values stay this object's own.
          _recordFormat = ((Directory)modelDirectory).getRecordFormat();
          _recordLength = ((Directory)modelDirectory).getRecordLength();

          if (modelDirectory instanceof Directory) {
            Directory dir = (Directory)modelDirectory;

            if ( !DataSetName.exists(dir._nativeName, -2) ) {
              throw new IllegalArgumentException("dir._nativeName=" + dir._nativeName);
            }

          } // modelDirectory instanceof Directory

        } // modelExists

        // Example: length 80, format "FB" and _isBlocked true give "wb,type=record, lrecl=80,
        // recfm=fb". Any format other than exactly "FB" gives recfm=v.
        mode.append(", lrecl=").append(_recordLength).append(", recfm=");
        if (_recordFormat.equals("FB")) {
          mode.append("f");
        } else {
          mode.append("v");
        }

        if (_isBlocked) {
          mode.append("b");
        }

        if (Debug.isTracing()) {
          Debug.println(me, "mode=" + mode.toString());
        }

        int token = NativeSeqFile.open( _nativeName, 
                                        mode.toString(),
                                        _errorObject, 
                                        Debug.isTracing() );
        if (Debug.isTracing()) {
          Debug.println(me, "token" + token);
        }

        // No records are written; the token returned by open is all that ties this close to that
        // open.
        NativeSeqFile.close(token, _errorObject, Debug.isTracing());

        // Reached only if neither native call threw NativeException.
        result = true;
      } // dirDoesNotExist

    } catch (IllegalArgumentException e) {
      if (Debug.isTracing()) {
        Debug.println(me, " caught e=" + e);
      }
    } catch (NativeException ne) {
      if (Debug.isTracing()) {
        Debug.println(me, " caught ne=" + ne);
      }
    }

    if (Debug.isTracing()) {
      Debug.exit(me);
    }

    return result;
  } // mkdirLike()

  /**
   * The allocation getters return the stored field values without checking or converting them.
   */
  public final int getDirectoryBlocks() {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.getDirectoryBlocks()";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }
    return _directoryBlocks;
  } // getDirectoryBlocks() 

  /**
   * The setters store values as given, with no range check. Within this class, only the matching
   * getter reads them back.
   */
  public final void setDirectoryBlocks(int directoryBlocks) {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.setDirectoryBlocks(int)";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }
    if (Debug.isTracing()) {
      Debug.println(me, " directoryBlocks='" + directoryBlocks + "'");
    }
    _directoryBlocks = directoryBlocks;
  } // setDirectoryBlocks() 

  public final String getAllocationType() {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.getAllocationType()";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }
    return _allocationType;
  } // getAllocationType() 

  public final int getBlockSize() {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.getBlockSize()";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }
    return _blockSize;
  } // getBlockSize() 

  public final int getPrimaryAllocation() {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.getPrimaryAllocation()";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }
    return _primaryAllocation;
  } // getPrimaryAllocation() 

  public final int getSecondaryAllocation() {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.getSecondaryAllocation()";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }
    return _secondaryAllocation;
  } // getSecondaryAllocation() 

  public final void setAllocationType(String allocationType) {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.setAllocationType(String)";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }
    if (Debug.isTracing()) {
      Debug.println(me, " allocationType='" + allocationType + "'");
    }
    _allocationType = allocationType;
  } // setAllocationType() 

  public final void setBlockSize(int blockSize) {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.setBlockSize(int)";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }
    if (Debug.isTracing()) {
      Debug.println(me, " blockSize='" + blockSize + "'");
    }
    _blockSize = blockSize;
  } // setBlockSize() 

  public final void setPrimaryAllocation(int primaryAllocation) {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.setPrimaryAllocation(int)";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }
    if (Debug.isTracing()) {
      Debug.println(me, " primaryAllocation='" + primaryAllocation + "'");
    }
    _primaryAllocation = primaryAllocation;
  } // setPrimaryAllocation() 

  public final void setSecondaryAllocation(int secondaryAllocation) {
    String me = null;
    if (Debug.isTracing()) {
      me = "com.ibm.recordio.os390nonvsam.Directory.setSecondaryAllocation(int)";
    }
    if (Debug.isTracing()) {
      Debug.entry(me);
    }
    if (Debug.isTracing()) {
      Debug.println(me, " secondaryAllocation='" + secondaryAllocation + "'");
    }
    _secondaryAllocation = secondaryAllocation;
  } // setSecondaryAllocation() 

  /**
   * Returns the detailed entries of this directory.
   */
  public abstract byte[][] listDetailed();
  /**
   * Subclasses implement these against the actual data set. mkdirLike depends on exists() for both
   * this directory and the model.
   */
  public abstract String[] list();
  public abstract boolean renameTo(IDirectory target) throws SecurityException;
  public abstract boolean exists() throws SecurityException;
  public abstract boolean delete();
  public abstract String[] selectFiles();
  public abstract String[] selectDirectories();

} // Directory
