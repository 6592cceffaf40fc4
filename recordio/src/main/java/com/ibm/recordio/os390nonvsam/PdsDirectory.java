/*
 * Lists, creates, deletes and renames a partitioned data set whose members are treated as files,
 * by calling the native sequential-file layer. Listing opens the data set in record mode and reads
 * 256-byte directory blocks until a short read or the all-0xFF end name. Each block's entries are
 * cut into either bare 8-byte member names or detailed entry copies. Creation builds an open-mode
 * string from inherited allocation fields, then writes and deletes a temporary member so that only
 * the empty data set remains. Native failures make the boolean operations return false, while
 * listing rethrows them.
 */
package com.ibm.recordio.os390nonvsam;

import com.ibm.recordio.IDirectory;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.RecordIORuntimeException;
import com.ibm.recordio.impl.Debug;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class PdsDirectory extends Directory
{
  /**
   ** Revision
   **/
  
  private final static String CID="com.ibm.recordio.os390nonvsam.PdsDirectory<$Revision: 1.33 $>";
  
  /**
   ** Initial constant field definitions
   **/
  
  private final static int PDS_DIRECTORY_BLOCK_SIZE = 256;
  /**
   * Directory entry layout: 8-byte name, 3-byte TTR, 1 info byte, then user data; the first 12
   * bytes are the fixed part.
   */
  private final static int PDS_INFO_FIELD_SIZE = 1;
  private final static int PDS_NUM_BYTES_FIELD_SIZE = 2;
  private final static int PDS_TTR_FIELD_SIZE = 3;
  private final static int PDS_DIRECTORY_FIXED_BYTES = 12;
  /**
   * Smallest accepted value of a block's leading byte count, which includes the 2-byte count field
   * itself.
   */
  private final static int PDS_DIRECTORY_MIN_BYTES = 14;
  /**
   * Eight 0xFF bytes; a directory entry whose name matches this marks the end of the member list.
   */
  private final static byte[] PDS_END_NAME = {-1,-1,-1,-1,-1,-1,-1,-1};
  
  
  PdsDirectory(String dirName)
  {
    super(dirName);
  }

  /**
   * Returns true only when the data set exists, has no members and the native delete returns 0; a
   * NativeException is traced and yields false.
   */
  public final boolean delete() throws SecurityException
  {
    String id;
    if(!Debug.isTracing()) {
      id = null;
    } else {
      id = CID+".delete()";
    }
    if(Debug.isTracing()) {
      Debug.entry(id, " _nativeName="+_nativeName);
    }
    // The security check runs before any existence test, so a denied caller gets a
    // SecurityException even for a missing data set.
    SecurityManager security = System.getSecurityManager();
    if (security != null) {
      security.checkDelete(_securityName);
    }
    boolean result = false;
    boolean dirExists = exists();
    if(dirExists) {
      String[] list = list();
      if(list.length == 0) {
        try {
          byte[] nativeNameBytes =
            com.ibm.recordio.os390nonvsam.DataSetName.getByteArrayFromName
              (_nativeName,_nativeNameLength,44);
          int rc = NativeSeqFile.delete
            (nativeNameBytes,DataSetName._errorObject,Debug.isTracing());
          if (rc == 0) {
            result = true;
          }
        } catch (NativeException ne) {
          if(Debug.isTracing()) {
            Debug.println(id,"caught ne="+ne);
          }
        }
      }
    }
    if(Debug.isTracing()) {
      Debug.exit(id, " result="+result);
    }
    return(result);
  }
  
  /**
   * Applies a read check against _securityName, then asks DataSetName whether the native name
   * exists.
   */
  public final boolean exists() throws SecurityException
  {
    String id;
    if(!Debug.isTracing()) {
      id = null;
    } else {
      id = CID+".exists()";
    }
    if(Debug.isTracing()) {
      Debug.entry(id, " _nativeName="+_nativeName);
    }
    SecurityManager security = System.getSecurityManager();
    if (security != null) {
      security.checkRead(_securityName);
    }
    boolean result =
    com.ibm.recordio.os390nonvsam.DataSetName.exists(_nativeName,-2);
    if(Debug.isTracing()) {
      Debug.exit(id, " result="+result);
    }
    return(result);
  }
  
  /**
   * Decodes each 8-byte name from the EBCDIC code page Cp1047; a missing data set gives an empty
   * array.
   */
  public final String[] list()
  {
    String id;
    if(!Debug.isTracing()) {
      id = null;
    } else {
      id = CID+".list()";
    }
    if(Debug.isTracing()) {
      Debug.entry(id, " _fullName="+_fullName);
    }
    if(Debug.isTracing()) {
      Debug.entry(id, "FILE_ENCODING="+IConstants.FILE_ENCODING);
    }
    byte[][] members = listMembers(false);
    String[] result = new String[members.length];
    try {
      for(int i=0;i<members.length;i++) {
        result[i] = new String(members[i],"Cp1047").trim();
        // we trim here to get the padding spaces off the end
        
        if(Debug.isTracing()) {
          Debug.entry(id, "result[i]="+result[i]);
        }
      }
    } catch(UnsupportedEncodingException uee) {
      // Cp1047 is required here, so a JVM without it turns the checked exception into a
      // RecordIORuntimeException.
      Object[] messageInserts = {"PdsDirectory.list()",uee.toString()};
      RecordIORuntimeException rre = new RecordIORuntimeException
        ("com.ibm.recordio.os390nonvsam.MessageBundleForNonvsam",
         "Directory.caughtException",
         messageInserts);
      if(Debug.isTracing()) {
        Debug.throwing(id, " rre="+rre);
      }
      throw(rre);
    }
    if(Debug.isTracing()) {
      Debug.exit(id);
    }
    return(result);
  }
  
  /**
   * Returns raw detailed entries, each built in processDirectoryBlock with a leading byte, the
   * entry copy and reserved trailing space.
   */
  public byte[][] listDetailed()
  {
    byte[][] members = listMembers(true);
    return(members);
  }


  /**
   * Returns an empty array when the data set does not exist; names longer than 44 characters are
   * rejected with IllegalArgumentException before any native call.
   */
  private byte[][] listMembers(boolean isDetailed)
  {
    String id;
    if(!Debug.isTracing()) {
      id = null;
    } else {
      id = CID+".listMembers(boolean)";
    }
    if(Debug.isTracing()) {
      Debug.entry(id);
    }
    byte[][] result = new byte[0][];
    if(_nativeNameLength>44) {
      throw new IllegalArgumentException("_nativeName="+_nativeName);
    }
    if(com.ibm.recordio.os390nonvsam.DataSetName.exists(_nativeName,-2)) {
      if(Debug.isTracing()) {
        Debug.println(id," PDS exists:"+_nativeName);
      }
      String mode = "rb,type=record";
      if(Debug.isTracing()) {
        Debug.println(id, " mode="+mode);
      }
      try {
        int fileToken =
          NativeSeqFile.open
            (_nativeName,mode,DataSetName._errorObject,Debug.isTracing());
        if(Debug.isTracing()) {
          Debug.println(id," fileToken="+fileToken);
        }
        Vector members = new Vector();
        byte[] buf = new byte[PDS_DIRECTORY_BLOCK_SIZE];
        int bytesRead;
        // Only full 256-byte reads are parsed; a read of any other length, including -1 at EOF,
        // ends the loop, as does processDirectoryBlock returning true.
        while ((bytesRead = NativeSeqFile.readNext(
                               buf,
                               fileToken,
                               DataSetName._errorObject.getErrorCheckerToken(),
                               DataSetName._errorObject,
                               Debug.isTracing()))==PDS_DIRECTORY_BLOCK_SIZE){
          boolean endReached = processDirectoryBlock(buf,isDetailed,members);
          if (endReached){
            break;
          }
        }
        if (bytesRead==-1){
          if(Debug.isTracing()) {
            Debug.println(id," EOF reached");
          }
        } else {
          // A zero-length or full-length read is not traced as an error; only other lengths are
          // reported, and either way reading has already stopped.
          if((bytesRead!=0)&&(bytesRead!=PDS_DIRECTORY_BLOCK_SIZE)
            &&(Debug.isTracing())) {
              Debug.println(id, " wrong length ("+bytesRead+
                          ") directory record in "+_nativeName);
          }
        }
        NativeSeqFile.close(fileToken,DataSetName._errorObject,Debug.isTracing());
        result = new byte[members.size()][];
        members.copyInto(result);
      } catch (NativeException ne) {
        // Native failures during open, read or close are rethrown through the NativeException
        // rather than reported as an empty list.
        ne.rethrowError();
      }
    }
    return(result);
  }

  /**
   * Parses one directory block, appending an entry to members for each entry before the end name;
   * returns true when the caller should stop reading.
   */
  private boolean processDirectoryBlock(
    byte[] dirblk,
    boolean isDetailed,
    Vector members)
  {
    String id;
    if(!Debug.isTracing()) {
      id = null;
    } else {
      id = CID+".processDirectoryBlock(byte[], boolean, Vector)";
    }
    if(Debug.isTracing()) {
      Debug.entry(id);
    }

    boolean result = false;
    // The first two bytes are a big-endian count of used bytes, e.g. 0x00 0xF6 gives 246.
    int bytesInDirectoryBlock =
      ((dirblk[PDS_NUM_BYTES_FIELD_SIZE-2]&0xFF)<<8)+
        (0xFF&dirblk[PDS_NUM_BYTES_FIELD_SIZE-1]);
    if(Debug.isTracing()) {
      Debug.println(id," bytesInDirectoryBlock="+bytesInDirectoryBlock);
    }
    // A count below 14 or above 256 cannot describe a valid block, so the block is skipped and
    // reading stops.
    if((bytesInDirectoryBlock >= PDS_DIRECTORY_MIN_BYTES)
      &&(bytesInDirectoryBlock <= PDS_DIRECTORY_BLOCK_SIZE)) {
      int bytesInUserData;
      // Starts after the 2-byte count; each pass steps past one entry, since index already moved
      // 12 bytes inside the body before adding the user-data length.
      for(int index=PDS_NUM_BYTES_FIELD_SIZE;
        index<bytesInDirectoryBlock; index+=bytesInUserData){
        if (compareByteArrays(dirblk,index,PDS_END_NAME,0,8)){
          result = true;
          break;
        }
        int memberStart = index;
        index += 8;
        index += PDS_TTR_FIELD_SIZE;
        // The low five bits of the info byte count user data in halfwords, e.g. info 0x0F gives 30
        // bytes, so that entry spans 12 + 30 = 42 bytes.
        bytesInUserData = 2 * (dirblk[index]&0x1F);
        index += PDS_INFO_FIELD_SIZE;
        if (!isDetailed){
          byte [] member = new byte [8];
          System.arraycopy (dirblk,memberStart,member,0,8);
          members.addElement(member);
        } else {
          // Leading byte plus the 12 fixed bytes, the user data and the inherited reserved size;
          // the reserved tail stays zero-filled.
          int detailBytesSize =
            1+
              PDS_DIRECTORY_FIXED_BYTES+
              bytesInUserData+
              JRIO_DIR_ENTRY_RESERVED_SIZE;
          if(Debug.isTracing()) {
            Debug.println(id," detailBytesSize="+detailBytesSize);
          }
          byte[] detailBytes = new byte [detailBytesSize];
          // The leading byte is fixed at 3 for every detailed entry.
          detailBytes[0] = 3;
          System.arraycopy (dirblk,
            memberStart,
            detailBytes,
            1,
            (PDS_DIRECTORY_FIXED_BYTES+bytesInUserData));
          members.addElement(detailBytes);
        }
      }
    } else {
      // block length out of range: stop reading the directory
      if(Debug.isTracing()) {
        Debug.println(id, " bogus block length="+bytesInDirectoryBlock);
      }
      result = true;
    }
    if(Debug.isTracing()) {
      Debug.exit(id);
    }
    return(result);
  }

//--------------------------------------------------------------
 
private boolean compareByteArrays
  (byte [] array1, int pos1, byte [] array2, int pos2, int length)
{
  boolean same=true;
  int i = pos1;
  int j = pos2;
  while (i<pos1+length){
    if (array1[i]!=array2[j]){
      same = false;
      break;
    }
    i++;
    j++;
  }
  return same;
} // compareByteArrays

//--------------------------------------------------------------

 public final String[] selectDirectories()
 {
    String id;
    if(!Debug.isTracing()) {
      id = null;
    } else {
      id = CID+".selectDirectories(String[])";
    }
    if(Debug.isTracing()) {
      Debug.entry(id);
    }
    String[] result = new String[0];
    if(Debug.isTracing()) {
      Debug.exit(id, " result="+result);
    }
    return(result);
  }

//--------------------------------------------------------------

  public final String[] selectFiles()
  {
    String id;
    if(!Debug.isTracing()) {
      id = null;
    } else {
      id = CID+".selectDirectories(String[])";
    }
    if(Debug.isTracing()) {
      Debug.entry(id);
    }
    // we have all members as files - so:
    String[] result = list();
    if(Debug.isTracing()) {
      Debug.exit(id, " result="+result);
    }
    return(result);
  }

//-------------------------------------------------------------------
 
  public final boolean mkdir()
  {
    String id;
    if(!Debug.isTracing()) {
      id = null;
    } else {
      id = CID+".mkdir()";
    }
    if(Debug.isTracing()) {
      Debug.entry(id);
    }
    boolean result = false;
    result = mkdirViaIoLib(_nativeName, _recordLength);
    if(Debug.isTracing()) {
      Debug.exit(id, " result="+result);
    }
    return(result);
  }

//-------------------------------------------------------------------

  public boolean mkdirLike(IDirectory modelDirectory) 
  {
    String id;
    if (!Debug.isTracing()){
      id = null;
    } else {
      id =  CID+".mkdirLike(IDirectory)";
    }
    if(Debug.isTracing()){
      Debug.entry(id);
    }
    Directory model = null;
    boolean modelIsPds = false;
    boolean result = false;
    if (modelDirectory instanceof Directory){
      if(Debug.isTracing()){
        Debug.println(id," modelIsNonvsam=true");
      }
      model = (Directory) modelDirectory;
      modelIsPds = com.ibm.recordio.os390nonvsam.DataSetName.exists (model._nativeName, -2);
      if(Debug.isTracing()){
        Debug.println(id," modelIsPds="+modelIsPds);
      }
      if(modelIsPds){
        result = mkdirViaIoLib(_nativeName, model._recordLength);
      }
      if(Debug.isTracing()){
        Debug.exit(id," result="+result);
      }
    }
    return result;
  }// mkdirLike

//-------------------------------------------------------------------

  private boolean mkdirViaIoLib 
    (String nativeName, int recordLength) 
  {
    String id;
    if (!Debug.isTracing()){
      id = null;
    } else {
      id =  CID+".mkdirViaIoLib(String,int)";
    }
    boolean result = false;
    StringBuffer mode = new StringBuffer ("wb,type=record");
    // Opening a member name in write mode makes the native layer allocate the data set itself.
    String pdsFullName = (new StringBuffer ()).append(nativeName)
                          .append("($JRIO$)").toString();
    mode.append (", lrecl=").append(recordLength).append(", recfm=");
    // Any format other than "FB" is requested as variable, e.g. "FB", blocked, lrecl 80, TRACKS
    // 10/5/20 gives "wb,type=record, lrecl=80, recfm=fb, space=(TRK,(10,5,20))".
    if (_recordFormat.equals("FB")){
      mode.append("f");
    } else {
      mode.append("v");
    }
    if (_isBlocked){
      mode.append("b");
    }
    // With "DEFAULT", no space clause is added and the native layer's own allocation applies;
    // unknown types also add only ", space=".
    if (!_allocationType.equals("DEFAULT")){
      mode.append(", space=");
      if (_allocationType.equals("BLOCKS")){
        mode.append("(").append(_blockSize).append(",(")
              .append(_primaryAllocation).append(",")
              .append(_secondaryAllocation).append(",")
              .append(_directoryBlocks).append("))");
      }
      if (_allocationType.equals("CYLINDERS")){
        mode.append("(CYL,(")
              .append(_primaryAllocation).append(",")
              .append(_secondaryAllocation).append(",")
              .append(_directoryBlocks).append("))");
      }
      if (_allocationType.equals("TRACKS")){
        mode.append("(TRK,(")
            .append(_primaryAllocation).append(",")
            .append(_secondaryAllocation).append(",")
            .append(_directoryBlocks).append("))");
      }
    }
    if(Debug.isTracing()){
      Debug.println(id, "mode="+mode.toString());
    }

    IRecordFile rf = com.ibm.recordio.RecordFile.getInstanceOf(_nativeName);
    boolean fileExists = rf.exists();
    boolean dirExists = com.ibm.recordio.os390nonvsam.DataSetName.exists (_nativeName, -2);
    if (!fileExists && !dirExists) {
      try {
        int fileToken = NativeSeqFile.open
          (pdsFullName,mode.toString(),
           DataSetName._errorObject,Debug.isTracing());
        NativeSeqFile.close(fileToken,DataSetName._errorObject,Debug.isTracing());
        // the PDS now exists; remove the placeholder member again
        int deleteRc = NativeSeqFile.delete
          (pdsFullName.getBytes(),DataSetName._errorObject,Debug.isTracing());
        // The result depends only on the member delete; an open or close failure arrives as a
        // NativeException and leaves it false.
        if (deleteRc == 0){
          result = true;
        }
      } catch (NativeException ne) {
        if(Debug.isTracing()) {
          Debug.println(id," caught ne="+ne);
        }
      }
    }
    if(Debug.isTracing()) {
      Debug.exit(id, " result="+result);
    }
    return(result);
  } //mkdirViaIoLib

  //-----------------------------------------------------------------

  public final boolean renameTo(IDirectory dest) throws SecurityException
  {
    String id;
    if(!Debug.isTracing()) {
      id = null;
    } else {
      id = CID+".renameTo(IDirectory)";
    }
    if(Debug.isTracing()) {
      Debug.entry(id);
    }
    // Only write access to the source name is checked; the destination name gets no security check
    // here.
    SecurityManager security = System.getSecurityManager();
    if (security != null) {
      security.checkWrite(_securityName);
    }
    boolean result = false;
    if(dest instanceof PdsDirectory) {
      // Both names are converted by DataSetName.getByteArrayFromName with 44 as the size, as
      // delete() also does.
      byte[] oldFileName = 
        DataSetName.getByteArrayFromName(_nativeName,_nativeNameLength,44);
      byte[] newFileName =
        DataSetName.getByteArrayFromName
          (((PdsDirectory) dest)._nativeName,
           ((PdsDirectory) dest)._nativeNameLength,
           44);
      try {
        NativeSeqFile.rename
          (oldFileName,newFileName,DataSetName._errorObject,Debug.isTracing());
        // Success means only that the native rename threw no NativeException; no return code is
        // examined.
        result = true;
      } catch (NativeException ne) {
        if(Debug.isTracing()) {
          Debug.println(id," caught ne="+ne);
        }
      }
    }
    if(Debug.isTracing()) {
      Debug.exit(id, " result="+result);
    }
    return(result);
  } // renameTo

} // PdsDirectory
