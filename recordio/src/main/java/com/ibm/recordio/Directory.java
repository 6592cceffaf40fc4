package com.ibm.recordio;

import com.ibm.recordio.driver.Configuration;
import com.ibm.recordio.impl.Debug;

import java.io.IOException;

// 
// Source File Name: Directory.java
//
// Classes: 
// <A href="com/ibm/recordio/Directory.html">Directory</A>
// - Directory encapsulates a directory name.
//
/** 
 <code>Directory</code> encapsulates a directory name.
 Use <code>getName()</code> to retrieve it.
 The <bold>recordio</bold> package provides a portable toolkit
 for record base file and directory manipulation on various platforms
 including Personal Computers (PCs), mainframes (zOS), etc.
 */
public class Directory implements IConstants, IDirectory
{
   //constants
   /**
   Class ID.
   */
   final private static String CID =
      "com.ibm.recordio.Directory<$Revision: 1.37 $>";

   //fields
   private IDirectory _rep;
   //methods
   /**
   Get an instance of an IDirectory.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getInstanceOf</code>. <br>
   <pre>
   <code>public static final IDirectory</code> <br>
   <code> getInstanceOf(String dirPath) </code>
   </pre>
   @param dirPath the absolute path of the directory.
   <p>
   @return the directory object.
   */
   public static final IDirectory getInstanceOf(String dirPath)
   {
      // The trace id is built only while tracing is on; with tracing off it stays null and no
      // string concatenation is paid on this path.
      final String id =
         Debug.isTracing() ? CID + ".getInstanceOf(String)" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // Which IDirectory implementation comes back is decided by Configuration, so the
      // platform-specific behaviour of every method lives in the returned object rather than in
      // this class.
      final IDirectory dir = Configuration.getDirectory(dirPath);
      if (Debug.isTracing()) Debug.exit(id);
      return dir;
   }


   /**
   Get an instance of an IDirectory.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getInstanceOf</code>. <br>
   <pre>
   <code>public static final IDirectory</code> <br>
   <code> getInstanceOf(String absolutePath, String dirName) </code>
   </pre>
   @param absolutePath the absolute path of the parent directory.
   @param dirName the name of the directory.
   <p>
   @return the directory object.
   */
   public static final IDirectory getInstanceOf(
      String absolutePath,
      String dirName )
   {
      final String id =
         Debug.isTracing() ? CID + ".getInstanceOf(String,String)" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // The parent path and name are passed through unjoined; Configuration decides how they
      // combine into one directory path.
      final IDirectory dir = Configuration.getDirectory(absolutePath, dirName);
      if (Debug.isTracing()) Debug.exit(id);
      return dir;
   }


   /**
   Get an instance of an IDirectory.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getInstanceOf</code>. <br>
   <pre>
   <code>public static final IDirectory</code> <br>
   <code> getInstanceOf(IDirectory parentDir, String dirName) </code>
   </pre>
   @param parentDir the parent directory.
   @param dirName the name of the directory.
   <p>
   @return the directory object.
   */
   public static final IDirectory getInstanceOf(
      IDirectory parentDir,
      String dirName )
   {
      // This id names the one-argument overload, so trace output from this method cannot be told
      // apart from getInstanceOf(String) by its label.
      final String id =
         Debug.isTracing() ? CID + ".getInstanceOf(String)" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // The parent is reduced to its absolute path before lookup, so a null parentDir throws
      // NullPointerException here before Configuration is reached.
      final String absolutePath = parentDir.getAbsolutePath();
      final IDirectory dir =
         Configuration.getDirectory(absolutePath, dirName);
      if (Debug.isTracing()) Debug.exit(id);
      return dir;
   }


   /**
   Get a INameArrayFilter for directories.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getDirectoryFilter</code>. <br>
   <pre>
   <code>public static final INameArrayFilter</code> <br>
   <code> getDirectoryFilter() </code>
   </pre>
   <p>
   @return the name array filter for directories.
   */
   public static final INameArrayFilter getDirectoryFilter()
   {
      final String id =
         Debug.isTracing() ? CID + ".getDirectoryFilter()" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // Passing true selects the filter that keeps directories; getFileFilter passes false for the
      // opposite set.
      final INameArrayFilter directoryFilter =
         Configuration.getNameArrayFilter(true);
      if (Debug.isTracing())
         Debug.exit(id, " directoryFilter=" + directoryFilter);
      return directoryFilter;
   }


   /**
   Get a INameArrayFilter for files.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getFileFilter</code>. <br>
   <pre>
   <code>public static final INameArrayFilter</code> <br>
   <code> getFileFilter() </code>
   </pre>
   <p>
   @return the name array filter for files.
   */
   public static final INameArrayFilter getFileFilter()
   {
      final String id =
         Debug.isTracing() ? CID + ".getFileFilter()" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // Passing false selects the filter that keeps files; getDirectoryFilter passes true.
      final INameArrayFilter fileFilter =
         Configuration.getNameArrayFilter(false);
      if (Debug.isTracing())
         Debug.exit(id, " fileFilter=" + fileFilter);
      return fileFilter;
   }


   /**
   Construct an IDirectory.
   Use the static methods instead of this method.
   @param absolutePath the absolute path of the directory.
   */
   public Directory(String absolutePath)
   {
      // The delegate is resolved once here; every instance method forwards to it, so if the
      // factory returns null each later call throws NullPointerException.
      _rep = getInstanceOf(absolutePath);
   } //Directory(String)


   /**
   Construct an IDirectory.
   Use the static methods instead of this method.
   @param parentDir the parent directory.
   @param dirName the name of the directory.
   */
   public Directory(IDirectory parentDir, String dirName)
   {
      // Goes through the static factory, so the wrapped object is whatever Configuration returns
      // for the parent's absolute path and this name.
      _rep = getInstanceOf(parentDir, dirName);
   } //Directory(IDirectory, String)


   /**
   Construct an IDirectory.
   Use the static methods instead of this method.
   @param parentAbsoluteDir the parent absolute directory path.
   @param dirName the name of the directory.
   */
   public Directory(String parentAbsoluteDir, String dirName)
   {
      // The parent is given as a path string here, unlike the IDirectory overload which first asks
      // the parent for its absolute path.
      _rep = getInstanceOf(parentAbsoluteDir, dirName);
   } //Directory(String, String)


   /**
   Construct an IDirectory at runtime.
   */
   protected Directory()
   {
   } //Directory()


   /**
   Delete (hard delete) an existing IDirectory.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>delete</code>. <br>
   <pre>
   <code>public boolean</code> <br>
   <code> delete() </code>
   </pre>
   <p>
   @return true if we were able to delete the existing directory.
   @see java.io.File#delete
   @see IBindFileToMember
   */
   public boolean delete()
   {
      // Only an entry trace is written; the result is returned directly, so no exit trace pairs
      // with this entry.
      final String id = Debug.isTracing() ? CID + ".delete()" : null;
      if (Debug.isTracing()) Debug.entry(id);
      return _rep.delete();
   } //delete()


   /**
   Compare with another object using the internal representation.
   <p>
   Source class name: <code>Directory</code>. <br>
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
      // The trace id reuses the delete() label, so equality checks appear as delete() in trace
      // output.
      final String id = Debug.isTracing() ? CID + ".delete()" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // The argument is compared against the wrapped object, not against this wrapper, so whether
      // two Directory wrappers compare equal depends on the wrapped type's equals.
      return _rep.equals(obj);
   } //equals(Object)


   /**
   Test if an IDirectory exists.
   <p>
   Source class name: <code>Directory</code>. <br>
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
      final String id = Debug.isTracing() ? CID + ".exists()" : null;
      // A single println marks the call instead of an entry/exit pair.
      if (Debug.isTracing()) Debug.println(id);
      return _rep.exists();
   } //exists()


   /**
   Get the absolute path.
   <p>
   Source class name: <code>Directory</code>. <br>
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
      final String id =
         Debug.isTracing() ? CID + ".getAbsolutePath()" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // Forwarded unchanged; the wrapped implementation decides what absolute means on its
      // platform.
      return _rep.getAbsolutePath();
   } //getAbsolutePath()


   /**
   Get the canonical pathname.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getCanonicalPath</code>. <br>
   @return the canonical name.
   @exception IOException if the system call fails; if the canonical
   path is so long that it cannot be
   returned as a string.
   @see java.io.File#getCanonicalPath
   */
   public String getCanonicalPath() throws IOException
   {
      final String id =
         Debug.isTracing() ? CID + ".getCanonicalPath()" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // Any IOException from the wrapped object propagates to the caller unchanged.
      return _rep.getCanonicalPath();
   } //getCanonicalPath()


   /**
   Get the name of the directory.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getName</code>. <br>
   <pre>
   <code>public String</code> <br>
   <code> getName() </code>
   </pre>
   <p>
   @return the name of the directory.
   @see IBindFileToMember#getPath()
   */
   public String getName()
   {
      final String id = Debug.isTracing() ? CID + ".getName()" : null;
      if (Debug.isTracing()) Debug.println(id);
      return _rep.getName();
   } //getName()


   /**
   Get the path name of the directory.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getPath</code>. <br>
   <pre>
   <code>public String</code> <br>
   <code> getPath() </code>
   </pre>
   <p>
   @return the path of the directory.
   @see IBindFileToMember#getPath()
   @see java.io.File#getPath()
   @see java.io.File#getParent()
   @see #getParent()
   */
   public String getPath()
   {
      final String id = Debug.isTracing() ? CID + ".getPath()" : null;
      if (Debug.isTracing()) Debug.println(id);
      return _rep.getPath();
   } //getPath()


   /**
   Get the hashCode for this object.
   <p>
   Source class name: <code>Directory</code>. <br>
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
      // Hash comes from the wrapped object so it agrees with the forwarding equals above.
      return _rep.hashCode();
   } //hashCode()


   /**
   Rename the directory.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>renameTo</code>. <br>
   <pre>
   <code>public boolean</code> <br>
   <code> renameTo(IDirectory dest)</code>
   <code> throws SecurityException</code>
   </pre>
   @param dest the new directory name.
   <p>
   @return true if and only if the renaming succeeded; false otherwise.
   @exception SecurityException if you don't have write access
              for either the old or new paths.
   */
   public boolean renameTo(IDirectory dest) throws SecurityException
   {
      // The destination is passed as given, wrapper or not; the wrapped object decides how to
      // interpret it.
      return _rep.renameTo(dest);
   } //renameTo(IDirectory)


   /**
   Get a printable version of the directory.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>toString</code>. <br>
   <pre>
   <code>public String</code> <br>
   <code> toString() </code>
   </pre>
   <p>
   @return the directory as a String.
   */
   public String toString()
   {
      return _rep.toString();
   } //toString()


   /**
   Get the parent directory path.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getParent</code>. <br>
   <pre>
   <code>public String</code> <br>
   <code>getParent()</code>
   </pre>
   </p>
   <p>
   @return the parent directory path.
   @see IBindFileToMember#getPath()
   @see java.io.File#getPath()
   @see #getPath()
   */
   public String getParent()
   {
      final String id = Debug.isTracing() ? CID + ".getParent()" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // The result is held in a local so the exit trace can be written before returning.
      final String parentPath = _rep.getParent();
      if (Debug.isTracing()) Debug.exit(id);
      return parentPath;
   } //getParent()


   /**
   List the files in the directory.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>list</code>. <br>
   <pre>
   <code>public String[]</code> <br>
   <code> list()</code>
   </pre>
   </p>
   <p>
   @return a String array of the file names.
   */
   public String[] list()
   {
      final String id = Debug.isTracing() ? CID + ".list()" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // Both the unfiltered listing and its ordering come entirely from the wrapped object.
      final String [] list = _rep.list();
      if (Debug.isTracing()) Debug.exit(id);
      return list;
   } //list()


   /**
   List the files in the directory with detailed data.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>listDetailed</code>. <br>
   <pre>
   <code>public byte[][]</code> <br>
   <code> listDetailed()</code>
   </pre>
   </p>
   <p>
   @return a byte array array of detailed file data.
   */
   public byte[][] listDetailed()
   {
      // Each inner array is one entry's detailed data in the wrapped object's own layout; it is
      // not decoded here.
      return _rep.listDetailed();
   }


   /**
   List the files in the directory that pass the filter.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>list</code>. <br>
   <pre>
   <code>public String[]</code> <br>
   <code> list(INameArrayFilter filter)</code>
   </pre>
   </p>
   <p>
   @param filter a file name filter e.g. <code>Directory.getDirectoryFilter()
   </code>.
   <p>
   @return a String array of the file names which passed the filter.
   @see #getDirectoryFilter
   */
   public String[] list(INameArrayFilter filter)
   {
      final String id =
         Debug.isTracing() ? CID + ".list(INameArrayFilter)" : null;
      if (Debug.isTracing()) Debug.println(id);
      // The filter is normally one from getDirectoryFilter or getFileFilter, which come from the
      // same Configuration as the wrapped object.
      return _rep.list(filter);
   }


   /**
   Get the dates and times that the directory was created and last modified.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getDates()</code>. <br>
   <pre>
   <code>public byte[]</code> <br>
   <code>getDates ()</code>
   <code> throws RecordIOException</code>
   </pre>
   </p>
   <p>
   @return the date data of the directory
   @exception RecordIOException if the data cannot be retrieved
   */
   public byte[] getDates() throws RecordIOException
   {
      // RecordIOException from the wrapped object passes straight through.
      return _rep.getDates();
   }


   /**
   Make this directory.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>mkdir()</code>. <br>
   <pre>
   <code>public boolean</code> <br>
   <code>mkdir ()</code>
   </pre>
   </p>
   <p>
   @return true if and only if the directory was created.
   */
   public boolean mkdir()
   {
      return _rep.mkdir();
   }


   /**
   Make this directory like the model.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>mkdirLike()</code>. <br>
   <pre>
   <code>public boolean</code> <br>
   <code>mkdirLike (IDirectory modelDirectory)</code>
   </pre>
   </p>
   <p>
   @param modelDirectory the directory to copy
   @return the result of the internal representation.
   */
   public boolean mkdirLike(IDirectory modelDirectory)
   {
      // Allocation attributes are taken from the model by the wrapped object; this class copies
      // nothing itself.
      return _rep.mkdirLike(modelDirectory);
   }


   /**
   Get whether the directory can be read.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>canRead()</code>. <br>
   @return <code>true</code> if and only if the directory exists
           and can be read; <code>false</code> otherwise
   */
   public boolean canRead() throws SecurityException
   {
      return _rep.canRead();
   }


   /**
   Get whether this directory can be written to
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>canWrite()</code>. <br>
   @return <code>true</code> if and only if the directory can be written to;
   <code>false</code> otherwise
   */
   public boolean canWrite() throws SecurityException
   {
      return _rep.canWrite();
   }


   /**
   Return the internal representation.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getRep()</code>. <br>
   <pre>
   <code>public IDirectory</code> <br>
   <code>getRep()</code>
   </pre>
   </p>
   <p>
   @return the internal representation.
   */
   public IDirectory getRep()
   {
      // Exposes the delegate so callers can reach implementation-specific behaviour not on
      // IDirectory.
      return _rep;
   }
   //getRep()


   /**
   Return the default block size for the directory.
   <p>
   Source class name: <code>Directory</code>. <br>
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
   Return the default directory blocks value.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>getDirectoryBlocks()</code>. <br>
   <pre>
   <code>public int</code> <br>
   <code>getDirectoryBlocks()</code>
   </pre>
   </p>
   <p>
   @return the number of directory blocks to allocate.
   */
   public int getDirectoryBlocks()
   {
      return _rep.getDirectoryBlocks();
   }


   /**
   Return the default allocation type.
   <p>
   Source class name: <code>Directory</code>. <br>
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
   Source class name: <code>Directory</code>. <br>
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
   Source class name: <code>Directory</code>. <br>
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
   Set the default block size for the directory.
   <p>
   Source class name: <code>Directory</code>. <br>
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
      // Setters store allocation defaults on the wrapped object; no range check happens here.
      _rep.setBlockSize(BlockSize);
   }


   /**
   Set the default directory blocks value to allocate for directories.
   <p>
   Source class name: <code>Directory</code>. <br>
   Method name: <code>setDirectoryBlocks()</code>. <br>
   <pre>
   <code>public void</code> <br>
   <code>setDirectoryBlocks(int DirectoryBlocks)</code>
   </pre>
   </p>
   <p>
   @param DirectoryBlocks the value (default is JRIO_DEFAULT_DIRECTORY_BLOCKS)
   */
   public void setDirectoryBlocks(int DirectoryBlocks)
   {
      _rep.setDirectoryBlocks(DirectoryBlocks);
   }


   /**
   Set the default allocation type.
   <p>
   Source class name: <code>Directory</code>. <br>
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
      _rep.setAllocationType(AllocationType);
   }


   /**
   Set the default primary allocation value.
   <p>
   Source class name: <code>Directory</code>. <br>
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
      // The value is forwarded as given, with no check against JRIO_DEFAULT_PRIM_ALLOC_SIZE or any
      // bound.
      _rep.setPrimaryAllocation(PrimaryAllocation);
   }


   /**
   Set the default secondary allocation value.
   <p>
   Source class name: <code>Directory</code>. <br>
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
      _rep.setSecondaryAllocation(SecondaryAllocation);
   }
}
