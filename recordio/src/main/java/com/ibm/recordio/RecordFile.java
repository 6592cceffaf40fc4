package com.ibm.recordio;

import com.ibm.recordio.driver.Configuration;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

// 
// Source File Name: RecordFile.java
//
// Classes: 
// <A href="com/ibm/recordio/RecordFile.html">RecordFile</A>
// - RecordFile encapsulates a file name.
//
/** 
 <code>RecordFile</code> encapsulates a file name.
 Use <code>getName()</code> to retrieve it.  
 The <bold>recordio</bold> package provides a portable toolkit
 for record base file and directory manipulation on various platforms
 including Personal Computers (PCs), mainframes (zOS), etc.  
 */
public class RecordFile implements IConstants, IRecordFile
{
   //constants
   /**
   Class ID.
   */
   final private static String CID =
      "com.ibm.recordio.RecordFile<$Revision: 1.57 $>";

   //fields
   private IRecordFile _rep;   
   //methods   
   /**
   Get an instance of an IRecordFile.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getInstanceOf</code>. <br>
   <pre>
   <code>public static final IRecordFile</code> <br>
   <code> getInstanceOf(String fileName) </code>
   </pre>
   @param fileName the name of the record file.
   <p>
   @return the record file object.
   */
   public static final IRecordFile getInstanceOf(String fileName )
   {
      final String id = 
         Debug.isTracing() ? 
            CID + ".getInstanceOf(String)" : null;
      if (Debug.isTracing()) Debug.entry(id, fileName);
      // Which IRecordFile implementation is returned is decided by Configuration, so platform
      // behaviour lives in the returned object.
      IRecordFile rf = Configuration.getRecordFile(fileName);
      if (Debug.isTracing()) Debug.exit(id, " rf=" + rf);
      return rf;
   }
   
   
   /**
   Get an instance of an IRecordFile.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getInstanceOf</code>. <br>
   <pre>
   <code>public static final IRecordFile</code> <br>
   <code> getInstanceOf(String fileName </code> <br>
   <code>              int RecordLength </code> <br>
   <code>              String RecordFormat) </code> <br>
   <code>              throws IllegalArgumentException </code>
   </pre>
   @param fileName the name of the record file.
   @param RecordLength the record length.
   @param RecordFormat the record format. e.g. JRIO_FIXED_MODE.
   <p>
   @return the record file object.
   @exception IllegalArgumentException if the record format is illegal.
   */
   public static final IRecordFile getInstanceOf(
         String fileName,
         int RecordLength,
         String RecordFormat )
         throws IllegalArgumentException
   {
      final String id = 
         Debug.isTracing() ? 
            CID + ".getInstanceOf(String,int,String)" : null;
      // The trace label says dirName but the value logged is the file name.
      if (Debug.isTracing()) Debug.entry(id, " dirName=" + fileName);
      IRecordFile rf = 
         Configuration.getRecordFile(fileName, RecordLength, RecordFormat);
      if (Debug.isTracing()) Debug.exit(id, " rf=" + rf);
      return rf;
   }
      

   /**
   Get an instance of an IRecordFile.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getInstanceOf</code>. <br>
   <pre>
   <code>public static final IRecordFile</code> <br>
   <code> getInstanceOf(String absoluteDirectory </code> <br>
   <code>              String fileName) </code>
   </pre>
   @param absoluteDirectory the absolute directory of the record file.
   @param fileName the file name.
   <p>
   @return the record file object.
   */
   public static final IRecordFile getInstanceOf(
      String absoluteDirectory, String fileName )
   {
      final String id = 
         Debug.isTracing() ? 
            CID + ".getInstanceOf(String, String)" : null;
      if (Debug.isTracing())
         Debug.entry(id, " dirName=" + absoluteDirectory
            + " fileName=" + fileName);
      IRecordFile rf = 
         Configuration.getRecordFile(absoluteDirectory, fileName);
      if (Debug.isTracing()) Debug.exit(id, " rf=" + rf);
      return rf;
   }
      

   /**
   Get an instance of an IRecordFile.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getInstanceOf</code>. <br>
   <pre>
   <code>public static final IRecordFile</code> <br>
   <code> getInstanceOf(String absoluteDirectory </code> <br>
   <code>              String fileName </code> <br>
   <code>              int RecordLength </code> <br>
   <code>              String RecordFormat) </code> <br>
   <code>              throws IllegalArgumentException </code>
   </pre>
   @param absoluteDirectory the absolute directory of the record file.
   @param fileName the file name.
   @param RecordLength the record length.
   @param RecordFormat the record format. e.g. JRIO_FIXED_MODE.
   <p>
   @return the record file object.
   @exception IllegalArgumentException if the record format is illegal.
   */
   public static final IRecordFile getInstanceOf(
         String absoluteDirectory,
         String fileName,
         int RecordLength,
         String RecordFormat )
         throws IllegalArgumentException
   {
      final String id = 
         Debug.isTracing() ? 
            CID + ".getInstanceOf(String,String,int,String)" : null;
      if (Debug.isTracing())
         Debug.entry(id, " dirName=" + absoluteDirectory
            + " fileName=" + fileName);
      IRecordFile rf = 
         Configuration.getRecordFile(absoluteDirectory,
                                     fileName, 
                                     RecordLength, RecordFormat);
      if (Debug.isTracing()) Debug.exit(id, " rf=" + rf);
      return rf;
   }
      

   /**
   Get an instance of an IRecordFile.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getInstanceOf</code>. <br>
   <pre>
   <code>public static final IRecordFile</code> <br>
   <code> getInstanceOf(IDirectory dir, String fileName) </code>
   </pre>
   @param dir the parent directory of the record file.
   @param fileName the file name.
   <p>
   @return the record file object.
   */
   public static final IRecordFile getInstanceOf(
      IDirectory dir, String fileName )
   {
      final String id = 
         Debug.isTracing() ?
            CID + ".getInstanceOf(IDirectory, String)" : null;
      if (Debug.isTracing())
         Debug.entry(id, " dir=" + dir
               + " fileName=" + fileName);
      // The parent's getPath result is used here, not getAbsolutePath, so a relative directory
      // stays relative in the lookup.
      final String dirName = dir.getPath(); 
      if (Debug.isTracing()) Debug.println(id, " dirName=" + dirName);
      IRecordFile rf = Configuration.getRecordFile(dirName, fileName);
      if (Debug.isTracing()) Debug.exit(id, " rf=" + rf);
      return rf;
   }
   
   
   /**
   Get an instance of an IRecordFile.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getInstanceOf</code>. <br>
   <pre>
   <code>public static final IRecordFile</code> <br>
   <code> getInstanceOf(IDirectory dir, </code> <br>
   <code>              String fileName </code> <br>
   <code>              int RecordLength </code> <br>
   <code>              String RecordFormat) </code> <br>
   <code>              throws IllegalArgumentException </code>
   </pre>
   @param dir the parent directory of the record file.
   @param fileName the name of the record file.
   @param RecordLength the record length.
   @param RecordFormat the record format. e.g. JRIO_FIXED_MODE.
   <p>
   @return the record file object.
   @exception IllegalArgumentException if the record format is illegal.
   */
   public static final IRecordFile getInstanceOf(
         IDirectory dir,
         String fileName,
         int RecordLength,
         String RecordFormat )
         throws IllegalArgumentException
   {
      final String id = 
         Debug.isTracing() ? 
            CID + ".getInstanceOf(IDirectory,String,int,String)" : null;
      if (Debug.isTracing())
         Debug.entry(id, " dir=" + dir
            + " fileName=" + fileName);
      final String dirName = dir.getPath(); 
      if (Debug.isTracing()) Debug.println(id, " dirName=" + dirName);
      IRecordFile rf = 
         Configuration.getRecordFile(dirName, fileName, 
                                     RecordLength, RecordFormat);
      if (Debug.isTracing()) Debug.exit(id, " rf=" + rf);
      return rf;
   }
      

   /**
   Construct an RecordFile.
   Use the static methods instead of this method.
   @param fileName the name of the record file.
   */
   public RecordFile(String fileName)
   {
      // Every instance method forwards to this delegate, so if the factory returns null each later
      // call throws NullPointerException.
      _rep = getInstanceOf(fileName);
   } //RecordFile(String)

   /**
   Construct an RecordFile.
   Use the static methods instead of this method.
   @param fileName the name of the record file.
   @param RecordLength the record length (e.g. JRIO_DEFAULT_RECORD_LENGTH).
   @param RecordFormat the record format (e.g. JRIO_DEFAULT_RECORD_FORMAT).
   */
   public RecordFile(
         String fileName, int RecordLength, String RecordFormat )
         throws IllegalArgumentException
   {
      // Validation of length and format happens inside the factory call; a rejected format leaves
      // construction failed with IllegalArgumentException.
      _rep = getInstanceOf(fileName, RecordLength, RecordFormat);
   }
   
   //RecordFile(String, int, String)

      /**
   Construct an RecordFile.
   Use the static methods instead of this method.
   @param absoluteDirectory the absolute parent directory path.
   @param fileName the name of the record file.
   */
   public RecordFile(String absoluteDirectory, String fileName)
   {
      _rep = getInstanceOf(absoluteDirectory, fileName);
   }
   
   //RecordFile(String, String)

   /**
   Construct an RecordFile.
   Use the static methods instead of this method.
   @param absoluteDirectory the absolute parent directory path.
   @param fileName the name of the record file.
   @param RecordLength the record length (e.g. JRIO_DEFAULT_RECORD_LENGTH).
   @param RecordFormat the record format (e.g. JRIO_DEFAULT_RECORD_FORMAT).
   */
   public RecordFile(
         String absoluteDirectory, String fileName, int RecordLength, String RecordFormat )
         throws IllegalArgumentException
   {
      _rep = getInstanceOf(absoluteDirectory, fileName, 
                                         RecordLength, RecordFormat);
   } //RecordFile(String, String, int, String)
   
   /**
   Construct an RecordFile.
   Use the static methods instead of this method.
   @param dir the parent directory.
   @param fileName the name of the record file.
   */
   public RecordFile(IDirectory dir, String fileName)
   {
      // A null dir throws NullPointerException inside the factory when its path is read.
      _rep = getInstanceOf(dir, fileName);
   } //RecordFile(IDirectory, String)

   /**
   Construct an RecordFile.
   Use the static methods instead of this method.
   @param dir the parent directory.
   @param fileName the name of the record file.
   @param RecordLength the record length (e.g. JRIO_DEFAULT_RECORD_LENGTH).
   @param RecordFormat the record format (e.g. JRIO_DEFAULT_RECORD_FORMAT).
   */
   public RecordFile(
         IDirectory dir, String fileName, int RecordLength, String RecordFormat )
         throws IllegalArgumentException
   {
      // Inherits the factory's use of dir.getName, so the parent's full path is not passed on.
      _rep = getInstanceOf(dir, fileName, RecordLength, RecordFormat);
   } //RecordFile(IDirectory, String, int, String)

   /**
   Construct an RecordFile.
   Do not use this method.
   For runtime construction only.
   */
   protected RecordFile()
   {
   } //RecordFile

   /**
      Delete (hard delete) an existing IRecordFile.
      <p>
      Source class name: <code>RecordFile</code>. <br>
      Method name: <code>delete</code>. <br>
      <pre>
      <code>public boolean</code> <br>
      <code> delete() </code>
      </pre>
      <p>
      @return true if we were able to delete the existing file.
      @exception SecurityException is thrown if security permission is denied.
      @see java.io.File#delete
      @see IBindFileToMember
    */
   public boolean delete() throws SecurityException
   {
      return _rep.delete();
   }

   /**
      Compare with another object using the internal representation.
      <p>
      Source class name: <code>RecordFile</code>. <br>
      Method name: <code>equals</code>. <br>
      <pre>
      <code>public boolean</code> <br>
      <code>equals(Object obj) </code>
      </pre>
      @param obj the object to compare with
      <p>
      @return true if the objects are equal; false otherwise.
    */
   public boolean equals(Object obj)
   {
      // The argument is compared against the wrapped object, not this wrapper, so equality between
      // two RecordFile wrappers depends on the wrapped type.
      return _rep.equals(obj);
   }

   /**
   Test if an IRecordFile exists.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>exists</code>. <br>
   <pre>
   <code>public boolean</code> <br>
   <code> exists() throws SecurityException </code>
   </pre>
   <p>
   @return true if the absolute path exists.
   @exception SecurityException is thrown if security permission is denied.
   @see java.io.File#exists
   @see IBindFileToMember#wasPdsMemberFound
   */
   public boolean exists() throws SecurityException
   {
      return _rep.exists();
   } //exists()

   /**
   Test if for User Partitioned Datasets this is a member.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>wasPdsMemberFound</code>. <br>
   <pre>
   <code>public boolean</code> <br>
   <code> wasPdsMemberFound() </code>
   </pre>
   <p>
   @return true if the member is found; false if it does not exist
                or if the file is not a User Partitioned Dataset.
   */
   public boolean wasPdsMemberFound()
   {
      // False both when the member is missing and when the file is not a partitioned data set; the
      // result does not tell these apart.
      return _rep.wasPdsMemberFound();
   } //wasPdsMemberFound()

   /**
      Get the absolute path.
      <p>
      Source class name: <code>RecordFile</code>. <br>
      Method name: <code>getAbsolutePath</code>. <br>
      <pre>
      <code>public String</code> <br>
      <code> getAbsolutePath() </code>
      </pre>
      <p>
      @return the absolute path.
      @see java.io.File#getAbsolutePath
    */
   public String getAbsolutePath() 
   {
      return _rep.getAbsolutePath();
   }

   /**
   Get the canonical pathname.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getCanonicalPath</code>. <br>
   @return the canonical name.
   @exception IOException if the system call fails; if the canonical
                                  path is so long that it cannot be
                                  returned as a string.
   @see java.io.File#getCanonicalPath
   */
   public String getCanonicalPath() throws IOException
   {
      return _rep.getCanonicalPath();
   } //getCanonicalPath()

   /**
      Get the path of the file.
      <p>
      Source class name: <code>RecordFile</code>. <br>
      Method name: <code>getPath</code>. <br>
      <pre>
      <code>public String</code> <br>
      <code> getPath() </code>
      </pre>
      <p>
      @return the path of the file.
      @see IBindFileToMember#getPath()
      @see #getParent()
    */

   public String getPath()
   {
      return _rep.getPath();
   }

   /**
      Get the name of the file.
      <p>
      Source class name: <code>RecordFile</code>. <br>
      Method name: <code>getName</code>. <br>
      <pre>
      <code>public String</code> <br>
      <code> getName() </code>
      </pre>
      <p>
      @return the name of the file.
      @see IBindFileToMember#getName()
      @see #getParent()
    */

   public String getName()
   {
      return _rep.getName();
   }

   /**
      Get the path of the parent directory.
      <p>
      Source class name: <code>RecordFile</code>. <br>
      Method name: <code>getParent</code>. <br>
      <pre>
      <code>public String</code> <br>
      <code>getParent()</code>
      </pre>
      </p>
      <p>
      @return the parent directory.
      @see IBindFileToMember#getPath()
      @see java.io.File#getPath()
      @see #getPath()
    */
   public String getParent()
   {
      return _rep.getParent();
   }

   /**
    Get the hashCode for this object.
    <p>
    Source class name: <code>RecordFile</code>. <br>
    Method name: <code>hashCode</code>. <br>
    <pre>
    <code>public int</code> <br>
    <code> hashCode() </code>
    </pre>
    <p>
    @return the hashCode for this object.
    */
   public int hashCode()
   {
      // Hash comes from the wrapped object so it agrees with the forwarding equals.
      return _rep.hashCode();
   } //hashCode()
   
   /**
   Rename the file.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>renameTo</code>. <br>
   <pre>
   <code>public boolean</code> <br>
   <code> renameTo(IRecordFile dest)</code>
   <code> throws SecurityException</code>
   </pre>
   @param dest the new file name.
   <p>
   @return true if and only if the renaming succeeded; false otherwise.
   @exception SecurityException if you don't have write access
              for either the old or new paths.
   */
   public boolean renameTo(IRecordFile dest) throws SecurityException
   {
      // The destination is passed as given; the wrapped object decides how to interpret it.
      return _rep.renameTo(dest);
   } //renameTo(IRecordFile)
   
   /**
      Get a printable version of the file.
      <p>
      Source class name: <code>RecordFile</code>. <br>
      Method name: <code>toString</code>. <br>
      <pre>
      <code>public String</code> <br>
      <code> toString() </code>
      </pre>
      <p>
      @return the file as a String.
    */
   public String toString()
   {
      return _rep.toString();
   }
   /**
   Get the length of the file.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>length()</code>. <br>
   <pre>
   <code>public long</code> <br>
   <code>length()</code>
   </pre>
   </p>
   <p>
   @return the length of the file.
    */

   public long length()
   {
      // Length units and meaning are set by the wrapped implementation.
      return _rep.length();
   }
   
   /**
   Return the internal representation.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getRep()</code>. <br>
   <pre>
   <code>public IRecordFile</code> <br>
   <code>getRep()</code>
   </pre>
   </p>
   <p>
   @return the internal representation.
    */
   public IRecordFile getRep()
   {
      // Exposes the delegate so callers can reach implementation-specific behaviour not on
      // IRecordFile.
      return _rep;
   }
   
   /**
   Return the record length.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getRecordLength()</code>. <br>
   <pre>
   <code>public int</code> <br>
   <code>getRecordLength()</code>
   </pre>
   </p>
   <p>
   @return the record length.
    */
   public int getRecordLength()
   {
      // Reports the value held by the wrapped object; this class keeps no record length of its
      // own.
      return _rep.getRecordLength();
   }
   
   /**
   Return the record format.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getRecordFormat()</code>. <br>
   <pre>
   <code>public String</code> <br>
   <code>getRecordFormat()</code>
   </pre>
   </p>
   <p>
   @return the record format.
    */
   public String getRecordFormat()
   {
      return _rep.getRecordFormat();
   }

   /**
    Return the disposition type of the file, e.g.
    JRIO_DSP_TYPE_SHR or JRIO_DSP_TYPE_OLD.
    Source class name: <code>RecordFile</code>. <br>
    Method name: <code>getDspType()</code>. <br>
    <pre>
    <code>public String</code> <br>
    <code>getDspType()</code>
    </pre>
    </p>
    <p>
    @return the disposition type.
     */
    public String getDspType()
    {
       return _rep.getDspType();    
    }
    
    /**
     Set the disposition type of the file, e.g.
     JRIO_DSP_TYPE_SHR or JRIO_DSP_TYPE_OLD.
     Source class name: <code>RecordFile</code>. <br>
     Method name: <code>setDspType()</code>. <br>
     <pre>
     <code>public void</code> <br>
     <code>setDspType(String DspType)</code>
     </pre>
     </p>
     @param DspType (JRIO_DSP_TYPE_SHR or JRIO_DSP_TYPE_OLD)
     */
    public void setDspType(String DspType)
    {
       // Forwarded without checking that the value is JRIO_DSP_TYPE_SHR or JRIO_DSP_TYPE_OLD.
       _rep.setDspType(DspType);    
    }

   /**
   Return the default block size for the file.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getBlockSize()</code>. <br>
   <pre>
   <code>public int</code> <br>
   <code>getBlockSize()</code>
   </pre>
   </p>
   <p>
   @return the block size (the default is JRIO_DEFAULT_AVERAGE_BLOCK_SIZE).
    */
   public int getBlockSize()
   {
      return _rep.getBlockSize();
   }
   /**
   Return the default allocation type.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getAllocationType()</code>. <br>
   <pre>
   <code>public String</code> <br>
   <code>getAllocationType()</code>
   </pre>
   </p>
   <p>
   @return the allocation type.
    */
   public String getAllocationType()
   {
      return _rep.getAllocationType();
   }

   /**
   Return the default primary allocation size.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getPrimaryAllocation()</code>. <br>
   <pre>
   <code>public int</code> <br>
   <code>getPrimaryAllocation()</code>
   </pre>
   </p>
   <p>
   @return the primary allocation size.
    */
   public int getPrimaryAllocation()
   {
      return _rep.getPrimaryAllocation();
   }

   /**
   Return the default secondary allocation size.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getSecondaryAllocation()</code>. <br>
   <pre>
   <code>public int</code> <br>
   <code>getSecondaryAllocation()</code>
   </pre>
   </p>
   <p>
   @return the secondary allocation size.
    */
   public int getSecondaryAllocation()
   {
      return _rep.getSecondaryAllocation();
   }
   
   /**
   Set the default block size for the file.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>setBlockSize()</code>. <br>
   <pre>
   <code>public void</code> <br>
   <code>setBlockSize(int BlockSize)</code>
   </pre>
   </p>
   <p>
   @param BlockSize the block size (the default is JRIO_DEFAULT_AVERAGE_BLOCK_SIZE).
    */
   public void setBlockSize(int BlockSize)
   {
      // Setters store allocation defaults on the wrapped object; no range or type check happens
      // here.
      _rep.setBlockSize( BlockSize);
   }
   /**
   Set the default allocation type.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>setAllocationType()</code>. <br>
   <pre>
   <code>public void</code> <br>
   <code>setAllocationType(String AllocationType)</code>
   </pre>
   </p>
   <p>
   @param AllocationType (JRIO_DEFAULT_ALLOC_TYPE or the type (e.g. 
      JRIO_CYL_ALLOC_TYPE, JRIO_TRACK_ALLOC_TYPE), etc.)
    */
   public void setAllocationType(String AllocationType)
   {
      // The type string is passed on as given, with no check against the allocation type
      // constants.
      _rep.setAllocationType(AllocationType);
   }

   /**
   Set the default primary allocation value.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>setPrimaryAllocation()</code>. <br>
   <pre>
   <code>public void</code> <br>
   <code>setPrimaryAllocation(int PrimaryAllocation)</code>
   </pre>
   </p>
   <p>
   @param PrimaryAllocation the primary allocation value
          (e.g. JRIO_DEFAULT_PRIM_ALLOC_SIZE)
    */
   public void setPrimaryAllocation(int PrimaryAllocation)
   {
      _rep.setPrimaryAllocation( PrimaryAllocation);
   }

   /**
   Set the default secondary allocation value.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>setSecondaryAllocation()</code>. <br>
   <pre>
   <code>public void</code> <br>
   <code>setSecondaryAllocation(int SecondaryAllocation)</code>
   </pre>
   </p>
   @param SecondaryAllocation the secondary allocation value
          (e.g. JRIO_DEFAULT_SEC_ALLOC_SIZE)
   */
   public void setSecondaryAllocation( int SecondaryAllocation )
   {
      _rep.setSecondaryAllocation( SecondaryAllocation);
   }
      
   /**
   Get the dates and times that the file was created and last modified.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>getDates()</code>. <br>
   <pre>
   <code>public byte[]</code> <br>
   <code>getDates ()</code>
   <code> throws RecordIOException</code>
   </pre>
   </p>
   <p>
   @return the date data of the file
   @exception RecordIOException if the data cannot be retrieved
    */
   public byte[] getDates() throws RecordIOException
   {
      // RecordIOException from the wrapped object passes straight through.
      return _rep.getDates();
   }
   
   /**
   Create this file.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>createFile()</code>. <br>
   <pre>
   <code>public boolean</code> <br>
   <code>createFile ()</code>
   </pre>
   </p>
   <p>
   @return true if and only if the file was created.
    */
   public boolean createFile()
   {
      // True only if the wrapped object reports that it created the file.
      return _rep.createFile();
   }

   /**
   Create this file like the model.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>createFileLike()</code>. <br>
   <pre>
   <code>public boolean</code> <br>
   <code>createFileLike (IRecordFile modelFile)</code>
   </pre>
   </p>
   <p>
   @param modelFile the file to copy
   @return the result of the internal representation.
    */
   public boolean createFileLike( IRecordFile modelFile)
   {
      // Attributes are taken from the model by the wrapped object; this class copies nothing
      // itself.
      return _rep.createFileLike( modelFile );
   }
   
   /**
   Get whether the file can be read.
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>canRead()</code>. <br>
   @return <code>true</code> if and only if the file exists 
           and can be read; <code>false</code> otherwise
    */
   public boolean canRead() throws SecurityException
   {
      return _rep.canRead();
   }

   /**
   Get whether this file can be written to
   <p>
   Source class name: <code>RecordFile</code>. <br>
   Method name: <code>canWrite()</code>. <br>
   @return <code>true</code> if and only if the file can be written to; 
    <code>false</code> otherwise
    */
   public boolean canWrite() throws SecurityException
   {
      return _rep.canWrite();
   }
   
}
