package com.ibm.recordio.os390nonvsam;

import com.ibm.recordio.IDirectory;
import com.ibm.recordio.RecordIORuntimeException;
import com.ibm.recordio.impl.Debug;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Implementation of <code>IDirectory</code> for OS/390 Non-VSAM root 
 * directory. Its entries are the high-level qualifiers in the catalog.
 * 
 * <hr>
 * <strong>Class specific extensions:</strong>
 * The method <code>renameTo(IDirectory)</code> is not supported.
 * <p> 
 */
public class RootDirectory extends Directory
{
  private static final String CID="com.ibm.recordio.os390nonvsam.RootDirectory<$Revision: 1.21 $>";
  
  /*
   * The root directory is labelled <code>"//"</code>.
   */    
  
  RootDirectory()
  {
    super("//");
  }
  
  /**
   * Root directory cannot be deleted, but something must be returned. This
   * method just returns false.
   */
  
  public final boolean delete()
  throws SecurityException
  {
    final String id = !Debug.isTracing() ? null 
      : CID+".delete()";

    if (Debug.isTracing())
      Debug.entry(id, " _nativeName="+_nativeName);

    SecurityManager security = System.getSecurityManager();
    if (security != null) {
      security.checkDelete(_securityName);
    }

    if (Debug.isTracing())
      Debug.println(id, " root directory cannot be deleted");
    boolean result = false;
    
    if (Debug.isTracing())
      Debug.exit(id, " result="+result);
      
    return result;
  }
  
  /**
   * Does directory exist? By convention, so does root!
   */
  public final boolean exists()
  throws SecurityException
  {
    final String id = !Debug.isTracing() ? null 
      : CID+".exists()";
    
    if (Debug.isTracing()) 
      Debug.entry(id, " _nativeName="+_nativeName);
    
    SecurityManager security = System.getSecurityManager();
    if (security != null) {
      security.checkRead(_securityName);
    }

    if (Debug.isTracing())
      Debug.println(id, " by convention root directory always exists");
    boolean result = true;
    
    if (Debug.isTracing()) 
      Debug.exit(id, " result="+result);
    
    return result;
  }
  
  /**
   * Root directory is actually a list of HLQs, so pseudo-list them.
   */
  
  public byte[][] listDetailed()
  {
    final String id = !Debug.isTracing() ? null 
      : CID+".listDetailed()";
    
    if (Debug.isTracing())
      Debug.entry(id);
    
    String[] strList = list();
    
    byte[][] byteList = new byte[strList.length][];
    
    // name + typecode + filesize 
    int i, detailBytesSize = 8 + 1 + 16;
    
    if (Debug.isTracing())
      Debug.println(id, " detailBytesSize="+detailBytesSize);
    
    for (i = 0; i < strList.length; i++) {
      
      String hlq = strList[i];
         
      int hlqLength = hlq.length();
      // Names longer than eight characters are cut to eight, the width of the name field.
      if (hlqLength > 8) {
        hlqLength = 8;
      }
        
      byte[] detailBytes = new byte[detailBytesSize]; 
      // Byte 0 holds the type code, the name takes bytes 1 to 8, and the remaining 16 bytes for
      // file size are left as zero.
      detailBytes[0] = 1;    
      
      // blank-pad the name field
      System.arraycopy("        ".getBytes(), 0, detailBytes, 1, 8);
      
      // The blank padding written first fills whatever the name leaves. For example, "SYS1" takes
      // bytes 1 to 4 and bytes 5 to 8 stay blank.
      System.arraycopy(hlq.getBytes(), 0, detailBytes, 1, hlqLength);
      
      byteList[i] = detailBytes;
    }
    
    if (Debug.isTracing())
      Debug.exit(id);
    
    return byteList;
  }

  /**
   * Return high-level qualifiers of all data sets in catalog. They are 
   * retrieved from NativeCatalog in batches as byte arrays and then 
   * converted to strings. A <code>RecordIORuntimeException</code> is thrown 
   * when the number of high-level qualifiers exceeds Integer.MAX_VALUE.
   */
  public final String[] list()
  {
    final String id = !Debug.isTracing() ? null 
      : CID+".list()";
    
    if (Debug.isTracing())
      Debug.entry(id, " _fullName="+_fullName);
    
    long totalNames = 0;
    int currentNames = 0;
    byte[] highLevelQuals = null;
              
    // copied, because the last name of each batch is written into it
    byte[] startBytes = IConstants.BLANK_HLQ_BYTES.clone();
    
    Vector byteArrays = new Vector(1);
         
    try {
            
      /*
       * Loop around retrieving batches of hlqs; call the native method again
       * starting from the last 8 bytes of the previous batch. Stop when the
       * native method returns null or fewer names than the max that may be 
       * returned.
       */            
      while (true) {
                     
        if (Debug.isTracing()) {
          try {
            String theHLQ = new String(startBytes, IConstants.FILE_ENCODING);
            Debug.println(id, "startBytes = '" + theHLQ +"'");
            Debug.println(id, "MAX_NAMES_TO_READ=5000");
          } 
          catch (UnsupportedEncodingException use) {}
        }

        // Each call returns up to 5000 qualifiers packed as fixed 8-byte entries. The scan starts
        // after the name in startBytes, which begins as the blank qualifier.
        highLevelQuals = 
          NativeCatalog.listHighLevelQualifiers(startBytes,              
                                                5000,   
                                                DataSetName._errorObject,                           
                                                Debug.isTracing()
                                                );

        if (highLevelQuals == null) {
          break;
        }
        else {
          Debug.jrioAssert(highLevelQuals.length%8 == 0);
          // With fixed 8-byte entries, 40000 bytes means 5000 names.
          currentNames = highLevelQuals.length/8;
          totalNames = totalNames + currentNames;
          
          if (Debug.isTracing())
            Debug.println(id, "totalNames = " + totalNames + " currentNames = " + currentNames);
          
          Debug.jrioAssert(currentNames <= 5000);
              
          // throw an error if total names read is > Integer.MAX_VALUE
          if (totalNames > Integer.MAX_VALUE) {
            // The later cast to int needs the total to fit in an int, so a larger total fails here
            // instead.
            throw new RecordIORuntimeException();
          }      
          
          // If nothing could be retrieved, avoid wasting memory
          if (currentNames > 0) {
            byteArrays.addElement(highLevelQuals);
          }
          
          // If according to what native method returned there are no more hlqs, break
          if (currentNames < 5000) {
            break;
          }
          else {
            // Copy last 8 bytes into startBytes[] and continue the loop.
            System.arraycopy(highLevelQuals, highLevelQuals.length-8, startBytes, 0, 8);
          }
        }
      }
    }
    catch (NativeException ne) {
      ne.rethrowError();
    }
    
    /*
     * Convert the collected byte arrays into a single array of strings.
     */
    
    if (Debug.isTracing())
      Debug.println(id, " highLevelQuals.length="
                    + (highLevelQuals == null ? 0 : highLevelQuals.length));
    
    String[] result;
    
    // When no names come back, the result is an empty array, never null.
    if (totalNames > 0) {
      
      result = 
        byteArrayVectorToStringArray(byteArrays,
                                     (int)totalNames, 
                                     8);
    }
    else { // no names retrieved
      result = new String[0];
    }
    
    if (Debug.isTracing())
      Debug.println(id, "totalNames = " + totalNames + "result.length = " + result.length);  
    // The string count has to equal the total of all the 8-byte entries gathered across batches.
    Debug.jrioAssert(totalNames == result.length);
    
    if (Debug.isTracing())
      Debug.exit(id);
      
    return result;
  }

  /**
   * Select only subdirectories. This implementation just returns the result of
   * <code>list()</code>.
   */
  public final String[] selectDirectories()
  {
    final String id = !Debug.isTracing() ? null 
      : CID+".selectDirectories(String[])";
    
    if (Debug.isTracing())
      Debug.entry(id);
  
    String[] result = list();
    
    if (Debug.isTracing())
      Debug.exit(id, " result="+result);
    
    return result;
  }
  
  /**
   * Select only files. By convention, root directory has no files.
   */
  public final String[] selectFiles()
  {
    final String id = !Debug.isTracing() ? null 
      : CID+".selectDirectories(String[])";
    
    if (Debug.isTracing())
      Debug.entry(id);
    
    // A new empty array is returned each time; callers get no file names from the root.
    String[] result = new String[0];
    
    if (Debug.isTracing())
      Debug.exit(id, " result="+result);
    
    return result;
  }
  
  // Root directory cannot be created; always returns false.
  public final boolean mkdirLike(IDirectory modelDirectory)
  {
    final String id = !Debug.isTracing() ? null 
      : CID+".mkdirLike(IDirectory)";
    
    if (Debug.isTracing())
      Debug.entry(id);
    
    boolean success = false;
    
    if (Debug.isTracing())
      Debug.exit(id);
      
    return success;
  }
  
  // Root directory cannot be renamed; always returns false.
  public final boolean renameTo(IDirectory dest)
  throws SecurityException
  {
    final String id = !Debug.isTracing() ? null 
      : CID+".renameTo(IDirectory)";

    if (Debug.isTracing())
      Debug.entry(id);
    
    // The write permission check still runs, so a denied caller gets a SecurityException instead
    // of false.
    SecurityManager security = System.getSecurityManager();
    if (security != null) {
      security.checkWrite(_securityName);
    }
    
    boolean result = false;
    
    if (Debug.isTracing())
      Debug.exit(id, " result="+result);
      
    return result;
  }
}
