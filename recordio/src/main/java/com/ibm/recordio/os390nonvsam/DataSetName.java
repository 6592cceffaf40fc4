package com.ibm.recordio.os390nonvsam;

import com.ibm.recordio.impl.Debug;

import java.io.IOException;

/**
 *
 * Class DataSetName is a superclass of all OS390NonVSAM MVS
 * file name objects. It is not intended to be used or subclassed
 * directly by client code.
 *
 * DataSetName is analogous to java.io.File.
 *
 */
public abstract class DataSetName
    implements IConstants, IDsorgPs {

  private final static String CID = "com.ibm.recordio.os390nonvsam.DataSetName<$Revision: 1.26 $>";
  
  // Note: the shared error object must be stateless.
  // It is only used as a placeholder for throwing NativeExceptions.

  protected static final INativeException _errorObject = new NativeException(); // <stateless>

  //----------------------------------------------------------
  // The MVS full name is stored in either of two formats: //a.b..., which is used
  // internally to RecordIO, or a.b..., which is used when making native calls.
  // Values derived from these names are sometimes stored also.
  // RecordIO always gets input names in the form: //a.b....

  // Fully qualified dsname which is what the public APIs use //'a.b.c'
  protected String _fullName;
  // Fully qualified dsname without the //; the form needed to pass the lower level natives.
  protected String _nativeName;
  // Length of _nativeName.
  protected int _nativeNameLength;
  // Name of file recast to produce a name that can be used for security checks:
  // //A.B.C => /DATASET/A/B/C.
  protected String _securityName;

  //----------------------------------------------------------
  // MVS native properties

  // Whether the file is supposed to be blocked or not.
  protected boolean _isBlocked = true;
  // Logical record length of the file.
  protected int _recordLength;
  // Record format the file is supposed to have.
  protected String _recordFormat;
  // Block size for the physical records in the low-level file.
  protected int _blockSize = JRIO_DEFAULT_AVERAGE_BLOCK_SIZE;

  protected String _allocationType = "DEFAULT";
  /** Primary allocation for the file */
  protected int _primaryAllocation = JRIO_DEFAULT_PRIM_ALLOC_SIZE;
  /** Secondary allocation for the file */
  protected int _secondaryAllocation = JRIO_DEFAULT_SEC_ALLOC_SIZE;
  /** Number of directory blocks to allocate for the PDS. */
  protected int _directoryBlocks = JRIO_DEFAULT_DIRECTORY_BLOCKS;
  /** What kind of DSP to open? Default is OLD */
  protected String _dspType = "OLD";

  /**
   * Prevent instantiation.
   */
  protected DataSetName(String name, int recordLength, String recordFormat)
      throws IllegalArgumentException {
    // The name must arrive in //a.b form; the native form is derived from it by removing the
    // prefix.
    Debug.jrioAssert(name.startsWith("//"));
    setInternalName(name);
    // This passes the field default of 6080 as the block size. Field initializers run before the
    // constructor body, so the FB rounding applies to every new name.
    setInternalRecordInfo(recordLength, _blockSize, recordFormat);
  }

  protected DataSetName(String dirName, String fileName,
                        int recordLength, String recordFormat, boolean isLeafNode)
      throws IllegalArgumentException {
    Debug.jrioAssert(dirName.startsWith("//"));
    setInternalName(combineDirAndFileNames(dirName, fileName, isLeafNode));
    setInternalRecordInfo(recordLength, _blockSize, recordFormat);
  }

  protected void setInternalName(String name) {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".setInternalName(int,String)";
    if (Debug.isTracing()) Debug.entry(id, " name = " + name);

    //  Uppercase input mixed case
    _fullName = name.toUpperCase();
    // Save the non-leading-//-sign version of name
    _nativeName = _fullName.substring(OS390_PREFIX_LENGTH);
    _nativeNameLength = _nativeName.length();

    // Create a second name in file system format so
    // security manager can be used
    StringBuffer sb = new StringBuffer("/DATASET/");
    sb.append(_nativeName);
    if (Debug.isTracing()) Debug.println(id, " sb = " + sb);
    // Substitute . with / and handle the MVS characters '-' and '(' and ')',
    // skipping the 9 characters of the leading "/DATASET/"
    for (int i = 0; i + 9 < sb.length(); i++) {
      // Each position runs through all four checks in turn, so a character changed by one check is
      // seen by the later ones. Example: native name A.B(C) becomes /DATASET/A/B/C, with '.' and
      // '(' turned into '/' and ')' dropped.
      if (sb.charAt(i + 9) == '.') sb.setCharAt(i + 9, '/');
      if (sb.charAt(i + 9) == '-') sb.replace(i + 9, i + 10, "MINUS");
      if (sb.charAt(i + 9) == '(') sb.setCharAt(i + 9, '/');
      if (sb.charAt(i + 9) == ')') sb.deleteCharAt(i + 9);
    }
    _securityName = sb.toString();
    if (Debug.isTracing()) Debug.println(id, " _securityName = " + _securityName);

    if (Debug.isTracing()) Debug.exit(id);
  }

  protected void setInternalRecordInfo(int recordLength, int blockSize, String recordFormat) throws
      IllegalArgumentException {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".setInternalRecordInfo(int,String)";
    if (Debug.isTracing()) Debug.entry(id, " recordLength=" + recordLength + " blockSize=" +
                                       blockSize + " recordFormat=" + recordFormat);

    // Derive the record format and block-size parameters
    if (recordFormat.equals("FB")) {
      if (recordLength < JRIO_MIN_FB_RECORD_LENGTH || recordLength > JRIO_MAX_FB_RECORD_LENGTH) {
        throw new IllegalArgumentException("recordLength=" + recordLength);
      }
      // Use blocksize that is evenly divisible by the recordLength.
      if (blockSize == JRIO_DEFAULT_AVERAGE_BLOCK_SIZE && recordLength != JRIO_DEFAULT_RECORD_LENGTH) {
        // Rounds up to a multiple of recordLength that is above 6080. Example: recordLength 100
        // gives (6080 + 100) / 100 * 100 = 6100. This only happens when the caller left the 6080
        // default; an explicit block size is kept as given.
        blockSize = (blockSize + recordLength) / recordLength * recordLength;
        if (Debug.isTracing())
          Debug.println(id,
                        "LRECL is not the default but block size is. Need to insure FB block size is divisible by the record length blockSize= " +
                        blockSize);
      }
    }
    else if (recordFormat.equals("VB")) {
      if (recordLength < JRIO_MIN_VB_RECORD_LENGTH || recordLength > JRIO_MAX_VB_RECORD_LENGTH) {
        throw new IllegalArgumentException("recordLength=" + recordLength);
      }
    }
    // recordFormat = VBS is also accepted
    else if (recordFormat.equals("VBS")) {
      // Only a lower bound is checked for VBS. The block size is never adjusted for VB or VBS.
      if (recordLength < JRIO_MIN_VB_RECORD_LENGTH) {
        throw new IllegalArgumentException("recordLength=" + recordLength);
      }
      // translate it to the recordFormat VB but still use the specified blockSize
      recordFormat = "VB";
    }
    else {
      throw new IllegalArgumentException("recordFormat=" + recordFormat);
    }

    _recordLength = recordLength;
    _blockSize = blockSize;
    _recordFormat = recordFormat;
    if (Debug.isTracing())
      Debug.println(id,
                    " _recordLength=" + _recordLength + " _blockSize=" + _blockSize +
                    " _recordFormat=" + _recordFormat);


    if (Debug.isTracing()) Debug.exit(id);
  }

  // Helper utility function.
  static String combineDirAndFileNames(String dirName, String fileName, boolean isLeafNode) {
    Debug.jrioAssert(dirName.startsWith("//"));
    Debug.jrioAssert(fileName != null);
    String newName = null;
    // Examples: "//" + "A" gives "//A". A dotted "//A.B" + "C" as a leaf gives the member form
    // "//A.B(C)". "//A" + "B" gives "//A.B", whether or not it is a leaf.
    if (dirName.equals("//"))
      newName = new StringBuffer(dirName).append(fileName).toString();
    else if (dirName.indexOf('.') >= 0 && isLeafNode)//dirName contains '.' and this leaf node
      newName = new StringBuffer(dirName).append("(").append(fileName).append(")").toString();
    else
      newName = new StringBuffer(dirName).append(".").append(fileName).toString();

    return newName;
  }

  // Utility functions for nonvsam. Notice that these don't include the
  // leading //. Low level method which returns the base fully
  // qualified dsname, e.g. HLQ.MID.LLQ, from a name ending in a paren
  // block, or null if the name has no '('.
  static String getBaseName(String name) {
    String result = null;

    int indexOfParen = name.indexOf('(');
    if (indexOfParen != -1) {
      result = name.substring(0, indexOfParen);
    }
    return result;
  }

  // Low level method which gets the member name out of a paren structured dsname so that the
  // property value for MEMBER=<value> may be set.
  static String getMemberName(String name) {
    String result = null;

    int openIndex = name.indexOf('(');
    int closeIndex = name.indexOf(')');
    // At least one character must sit between the parentheses. "A.B()" yields null, not an empty
    // member.
    if (openIndex != -1 && closeIndex != -1 && (closeIndex - openIndex >= 2)) {
      result = name.substring(openIndex + 1, closeIndex);
    }

    return result;
  }

  static byte[] getByteArrayFromName(String name, int nameLen, int arraySize) {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".getByteArrayFromName(String,int)";
    if (Debug.isTracing()) Debug.entry(id, " name = " + name + " name.length() = " + name.length()
                                       + " arraySize = " + arraySize);

    // The array is zero-filled past nameLen, so the native side receives a fixed 44-byte field.
    // getBytes uses the platform default charset, and nameLen counts chars, not bytes.
    byte[] nameBytes = new byte[arraySize];
    System.arraycopy(name.getBytes(), 0, nameBytes, 0, nameLen);
    if (Debug.isTracing()) Debug.exit(id);
    return nameBytes;
  }


  static String getHLQ(String name) {
    String result = null;

    int index = name.indexOf('.');
    if (index != -1) {
      result = name.substring(0, index);
    }
    return result;
  }

  static String getLLQ(String name) {
    String result = null;

    int index = name.indexOf('.');
    if (index != -1) {
      result = name.substring(index + 1);
    }
    return result;
  }

  //-------------------------------------------------------------------------
  // This method determines if the given name exists in the form selected by
  // existsType (-1 to -4), using the data set attributes read from the VTOC.
  // DD: names are always reported as existing.
  //-------------------------------------------------------------------------
  public static boolean exists(String name, int existsType) {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".exists(String,int)";
    if (Debug.isTracing()) Debug.entry(id);

    Debug.jrioAssert(!name.startsWith("//"));

    // DD: names are not looked up at all, so this returns true even if no such DD is allocated.
    if (name.startsWith("DD:")) return true;

    boolean result = false;
    byte[] nativeDSNBytes = null;
    int[] attributes = new int[8];
    byte[] volser = new byte[6];
    int volsersum = 0;
    int[] fileStats = new int[6];

    int nameLen = name.length();
    // 44 is the fixed buffer size handed to the native call; longer names are rejected instead of
    // truncated.
    if (nameLen > 44) throw new IllegalArgumentException("name=" + name);

    // The native call takes a byte array instead of Strings.
    nativeDSNBytes = getByteArrayFromName(name, nameLen, 44);
    try {
      NativeVtoc.getDSAttr(nativeDSNBytes, attributes, volser, fileStats, _errorObject,
                           Debug.isTracing());
      // Sums the six volser bytes. A zero sum is treated as "no volume" by the tests below.
      for (int volIndex = 0; volIndex < 6; volIndex++) {
        volsersum = volser[volIndex] + volsersum;
      }
      // Any existsType other than -1 to -4 returns false.
      switch (existsType) {
        // happens to have storage
        case -1: {
          if (volsersum != 0 && attributes[0] != 1) result = true;
          break;
        }
        case -2: {
          if (attributes[0] == 1) result = true;
          break;
        }
        case -3: {
          // -3 is true when either the -1 test or the -2 test would be.
          if ( (volsersum != 0 && attributes[0] != 1) ||
              (attributes[0] == 1)) {
            result = true;
          }
          break;
        }

        case -4: {
          if (volsersum != 0 && attributes[2] == 1) result = true;
          break;
        }
        default:
          break;
      }
    }
    catch (NativeException ne) {
      if (Debug.isTracing()) Debug.println(id, " caught ne=" + ne);
    }
    return (result);
  }

  // Method gets the record format, record length and block size for the dataset
  // returns a String which can take the values FB, VB, VBS, or null if it fails to find a value
  static String getDataSetInfo(String name, int[] recordLen, int[] blockSize) {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".getDataSetInfo(String,int)";
    if (Debug.isTracing()) Debug.entry(id);

    Debug.jrioAssert(!name.startsWith("//"));


    String result = null;
    byte[] nativeDSNBytes = null;
    int[] attributes = new int[8];
    byte[] volser = new byte[6];
    int[] fileStats = new int[6];

    int nameLen = name.length();
    // Same 44-character limit as exists.
    if (nameLen > 44) throw new IllegalArgumentException("name=" + name);

    // The native call takes a byte array instead of Strings.
    nativeDSNBytes = getByteArrayFromName(name, nameLen, 44);
    try {
      NativeVtoc.getDSAttr(nativeDSNBytes, attributes, volser, fileStats, _errorObject,
                           Debug.isTracing());
      // The tests run in order, and a later match overwrites an earlier one. If none match, or the
      // native call throws, null is returned and recordLen and blockSize are left as the caller
      // passed them.
      if (attributes[3] == 1) {
        result = "FB";
        recordLen[0] = attributes[6];
        blockSize[0] = attributes[5];
      }
      if (attributes[4] == 1 && attributes[7] == 0) {
        result = "VB";
        recordLen[0] = attributes[6];
        blockSize[0] = attributes[5];
      }
      if (attributes[4] == 1 && attributes[7] == 1) {
        result = "VBS";
        recordLen[0] = attributes[6];
        blockSize[0] = attributes[5];
      }
    }
    catch (NativeException ne) {
      if (Debug.isTracing()) Debug.println(id, " caught ne=" + ne);
    }

    return result;
  }

  // Takes a pdsmember fully qualified MVS name and returns true if there's a
  // trailing (membername) and false if not.
  public static boolean isPdsMemberName(String name) {
      String id ;
      if (!Debug.isTracing())
          id = null;
      else
          id = CID + ".isPdsMemberName(String)";
      int index1 = 0;
      int index2 = 0;
      boolean result = false;
      // if name has open char and close char and open char is not the last char
        index1 = name.indexOf('(');
        index2 = name.indexOf(')');
      // Same rule as getMemberName: "()" with nothing inside is not a member name.
      if (index1 != -1 && index2 != -1 && (index2 - index1 >= 2)) result = true;

      if (Debug.isTracing()) Debug.println(id, "result=" +result);

      return result;
  }

  //----------------------------------------------------------------
  // <summary>
  // Checks whether the application can read the file or directory denoted by
  // this filename.
  // </summary>
  //
  // <returns>true if no security manager denies read access.</returns>
  //
  // <exception cref="SecurityException">
  // If a security manager exists and its
  // <code>checkRead</code> method denies read access to the file.
  // </exception>
  //----------------------------------------------------------------
  public final boolean canRead() throws SecurityException {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".canRead()";
    if (Debug.isTracing()) Debug.println(id);

    SecurityManager security = System.getSecurityManager();
    if (security != null) {
      // Checks the /DATASET/... form built in setInternalName, not _fullName, so file permissions
      // must be written in that form.
      security.checkRead(_securityName);
    }
    // Returns true or throws; false is never returned.
    return true;
  }

  //----------------------------------------------------------------
  // <summary>
  // Checks whether the application can modify the file denoted by
  // this filename.
  // </summary>
  //
  // <returns>true if no security manager denies write access.</returns>
  //
  // <exception cref="SecurityException">
  // If a security manager exists and its
  // <code>checkWrite</code> method denies write access to the file.
  // </exception>
  //----------------------------------------------------------------
  public final boolean canWrite() throws SecurityException {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".canWrite()";
    if (Debug.isTracing()) Debug.println(id);

    SecurityManager security = System.getSecurityManager();
    if (security != null) {
      // Same as canRead: a denial surfaces as a SecurityException, never as false.
      security.checkWrite(_securityName);
    }
    return true;
  }

  //----------------------------------------------------------------
  // <summary>
  // Returns the absolute name of this filename, which is the full
  // data set name.
  // </summary>
  //
  // <returns>The absolute filename denoted by this filename.</returns>
  //----------------------------------------------------------------
  public final String getAbsolutePath() {
    return _fullName;
  }

  //----------------------------------------------------------------
  // <summary>
  // Returns the canonical form of this filename, which is the full
  // data set name.
  // </summary>
  //
  // <returns>The canonical form of this filename.</returns>
  //----------------------------------------------------------------
  public final String getCanonicalPath() throws IOException {
    return _fullName;
  }

  //----------------------------------------------------------------
  // <summary>
  // Return the leaf name of this filename: the member name if there is one,
  // otherwise the part after the first '.', otherwise the whole native name.
  // For the root name "//" the empty string is returned.
  // </summary>
  //
  // <returns>The leaf name of the file name, or the empty string for
  // the root name.</returns>
  //----------------------------------------------------------------
  public final String getName() {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".getName()";
    if (Debug.isTracing()) Debug.entry(id);

    String result;
    if (_fullName.equals("//")) {
      result = "";
    }
    else {
      // for HLQ.MEMBER returns MEMBER; for HLQ.NOMEMBER returns NOMEMBER
      result = getMemberName(_nativeName);
      if (result == null) {
        // getLLQ returns everything after the first '.'. Example: A.B.C gives B.C, not C.
        result = getLLQ(_nativeName);
        if (result == null)result = _nativeName;
      }
    }
    if (Debug.isTracing()) Debug.exit(id, " result="+result);

    return result;
  }

  //----------------------------------------------------------------
  // <summary>
  // Return the name of the parent of this filename. For the root name "//"
  // the string "/" is returned.
  // </summary>
  //
  // <returns>The name of this file name's parent.</returns>
  //----------------------------------------------------------------
  public final String getParent() {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".getParent()";

    String result;
    if (_fullName.equals("//")) {
      result = "/";
    }
    else {
      // This works on _fullName, so the result keeps the leading "//". Examples: "//A.B(C)" gives
      // "//A.B", "//A.B" gives "//A", and "//A" gives "//".
      result = getBaseName(_fullName);
      if (result == null) {
        result = getHLQ(_fullName);
        if (result == null)result = "//";
      }
    }

    if (Debug.isTracing()) Debug.exit(id, " result="+result);

    return result;
  }

  //----------------------------------------------------------------
  // <summary>
  // Return the full pathname of this file name.
  // </summary>
  //
  // <returns> The full name of this file name.</returns>
  //----------------------------------------------------------------
  public final String getPath() {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".getPath()";
    return _fullName;
  }

  //----------------------------------------------------------------
  // <summary>
  // Return a hash code for this file name.
  // </summary>
  //
  // <returns>A hash code.</returns>
  //----------------------------------------------------------------
  public final int hashCode() {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".hashcode()";
    // The hash depends only on the uppercased full name, so names differing only in case hash
    // alike.
    return _fullName.hashCode() ^ 1234321;
  }

  //----------------------------------------------------------------
  // <summary>
  // Whether the file is supposed to be blocked or not.
  // </summary>
  //----------------------------------------------------------------
  public final boolean isBlocked() {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".isBlocked()";
    if (Debug.isTracing()) Debug.println(id);

    return _isBlocked;
  }

  //----------------------------------------------------------------
  // <summary>
  // Whether the file is supposed to be blocked or not.
  // </summary>
  //----------------------------------------------------------------
  public final void setBlocked(boolean blocked) {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".setBlocked(boolean)";
    if (Debug.isTracing()) Debug.println(id);

    _isBlocked = blocked;
  }

  public final int getRecordLength() {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".getRecordLength()";
    if (Debug.isTracing()) Debug.println(id);

    return _recordLength;
  }

  public final String getRecordFormat() {
    String id;
    if (!Debug.isTracing())
      id = null;
    else
      id = CID + ".getRecordFormat()";
    if (Debug.isTracing()) Debug.println(id);

    return _recordFormat;
  }

  /**
   *
   * <summary>Returns the name of the file denoted by this file name.</summary>
   *
   * <returns>The string form of this file name.</returns>
   */
  public final String toString() {
    return _fullName;
  }

  public abstract void setAllocationType(String s);

  public abstract String getAllocationType();

  /**
   *
   * Set the primary allocation for the file.<P>
   *
   * @param v The primary allocation size
   *
   * @see #getPrimaryAllocation()
   * @see #setSecondaryAllocation(int)
   */
  public abstract void setPrimaryAllocation(int v);

  /**
   *
   * Get the primary allocation for the file.<P>
   *
   * @return The primary allocation size
   *
   * @see #setPrimaryAllocation(int)
   */
  public abstract int getPrimaryAllocation();

  /**
   *
   * Set the secondary allocation for the file.<P>
   *
   * @param v The secondary allocation size
   *
   * @see #getSecondaryAllocation()
   * @see #setPrimaryAllocation(int)
   */
  public abstract void setSecondaryAllocation(int v);

  /**
   *
   * Get the secondary allocation for the file.<P>
   *
   * @return The secondary allocation size
   *
   * @see #setSecondaryAllocation(int)
   */
  public abstract int getSecondaryAllocation();

  /**
   *
   * Set the block size for the file.<P>
   *
   * @param v The block size
   *
   * @see #getBlockSize()
   */
  public abstract void setBlockSize(int v);

  /**
   *
   * Get the block size for the file.<P>
   *
   * @return The block size
   *
   * @see #setBlockSize(int)
   */
  public abstract int getBlockSize();
}
