package com.ibm.recordio.unicode;

import com.ibm.recordio.IDirectory;
import com.ibm.recordio.INameArrayFilter;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.RecordIOException;
import com.ibm.recordio.impl.Debug;

import java.io.File;
import java.io.IOException;

/**
<code>com.ibm.recordio.unicode.Directory</code> implements an instance of an 
<code>IDirectory</code> which supports the capabilities for the File driver. 
See <code>com.ibm.recordio.IDirectory</code> for additional information.
 */
final public class Directory implements IConstants, IDirectory {

    /**
    The String which unambiguously identifies this class. 
    <P>
     */
    private static final String CID ="com.ibm.recordio.unicode.Directory<"+"$Revision: 1.46 $"+">";    

    private File _dir;

    /**
    The only constructor for this class. 
    @param dir the pathname to the <code>Directory</code> you want to represent
    with this instance of <code>Directory</code>
     */
    Directory(File dir) {
        String id = (Debug.isTracing()  ?  CID+".<init>(String)" : null);
        if (Debug.isTracing()) 
            Debug.entry(id,
                        new StringBuffer().append(" dir=").append(dir).
                        toString());

        // The absolute path is computed only for the trace. The stored File keeps the path exactly
        // as it was supplied, and getPath() returns it.
        String absolutePath = dir.getAbsolutePath();
        if (Debug.isTracing()) Debug.println(id, 
                                             new StringBuffer().
                                             append(" absolutePath=").
                                             append(absolutePath).
                                             toString());
        
        _dir = dir;

        if (Debug.isTracing()) 
            Debug.exit(id);
    }

    /**
    Deletes the directory specified by this <code>Directory</code>. If this
    <code>Directory</code> entry specifies a directory, 
    the directory must be empty in order to be deleted; otherwise, the 
    directory will NOT be deleted.
    @return true if <code>Directory</code> is deleted, false otherwise.
     */
    final public boolean delete() {

        String id = (Debug.isTracing()  ?  CID+".delete()" : null);
        if (Debug.isTracing()) 
            Debug.entry(id, 
                        new StringBuffer().append(" _dir.getAbsolutePath()=").
                        append(_dir.getAbsolutePath()).toString());

        // File.delete() fails on a non-empty directory and reports this only by returning false.
        boolean result = _dir.delete();

        if (Debug.isTracing()) 
            Debug.exit(id, new StringBuffer().append(" result=").append(result).
                       toString());
        return result;
    }

    /**
    Compares this object against the specified object. The result is 
    <code>true</code> if and only if the argument is not <code>null</code> and
    is a <code>IDirectory</code> object which represents the same file as
    this <code>Directory</code>. To determine equality, the getAbsolutePath() 
    string is compared.
    @param obj the object to which to compare.
    @return true if objects are equal, false otherwise.
     */
    final public boolean equals(Object obj) {
        String id = (Debug.isTracing()  ?  CID+".equals()" : null);
        if (Debug.isTracing()) 
            Debug.entry(id);

        boolean equal = false;

        // Any IDirectory implementation can compare equal here if its absolute path string
        // matches. The comparison is textual, so two paths naming the same place through a link or
        // through ".." are not equal.
        if ((obj != null)
            &&
            (obj instanceof IDirectory)
            &&
            ((((IDirectory)obj).getAbsolutePath()).equals(_dir.getAbsolutePath()))
            ) {
            equal = true;
        }

        if (Debug.isTracing()) 
            Debug.exit(id);

        return equal;   
    }

    /**
    Tests if this <code>Directory</code> exists, that is, whether the 
    <code>File</code> passed into the constructor exists and is a directory.
    @return true if and only if the <code>Directory</code> exists; 
        false otherwise
     */
    final public boolean exists() throws SecurityException {

        String id = (Debug.isTracing()  ?  CID+".exists()" : null);
        if (Debug.isTracing()) 
            Debug.entry(id, 
                        new StringBuffer().append(" _dir.getName()=").
                        append(_dir.getName()).toString());

        // isDirectory() is false both for a missing path and for a path that is a regular file.
        boolean result = _dir.isDirectory();

        if (Debug.isTracing()) 
            Debug.exit(id, 
                       new StringBuffer().append(" result=").
                       append(result).toString());

        return result;
    }

    /**
    Returns the absolute pathname of this <code>Directory</code>.
    @return the absolute pathname of this <code>Directory</code>
    @see #getName()
     */
    final public String getAbsolutePath() {
        String id = (Debug.isTracing()  ?  CID+".getAbsolutePath()" : null);
        if (Debug.isTracing()) 
            Debug.println(id);

        return _dir.getAbsolutePath();
    }

    /**
    Returns the canonical pathname of this <code>Directory</code>.
    A canonical pathname is both absolute and unique.
    The precise definition of canonical form is a system-dependent property.
    @return      the canocical pathname of this <code>Directory</code>.
    @exception  IOException  if an I/O error occurs, which is possible because
    the construction of the canonical pathname may require filesystem queries.
     */
    final public String getCanonicalPath() throws IOException {

        String id = (Debug.isTracing()  ?  CID+".getCanonicalPath()" : null);
        if (Debug.isTracing()) 
            Debug.println(id);

        return _dir.getCanonicalPath();

    }

    /**
    Retrieves the name of this <code>Directory</code>, without any preceeding
    path components.
    @return the name of this <code>Directory</code>
    @see #getAbsolutePath()
     */
    final public String getName() {
        String id = (Debug.isTracing()  ?  CID+".getName()" : null);
        if (Debug.isTracing()) 
            Debug.println(id);

        return _dir.getName();
    }

    /**
    Retrieves the path of this <code>Directory</code> as it was supplied.
    @return the path for this <code>Directory</code>
    @see #getAbsolutePath()
     */
    final public String getPath() {
        String id = (Debug.isTracing()  ?  CID+".getPath()" : null);
        if (Debug.isTracing()) 
            Debug.println(id);

        return _dir.getPath();
    }

    /**
    Returns a hashcode for this <code>Directory</code>, based on the hash code
    of its absolute pathname.
    @return a hash code value for this <code>Directory</code>
     */
    final public int hashCode() {
        String id = (Debug.isTracing()  ?  CID+".hashCode()" : null);

        // The constant XOR keeps the hash a pure function of the absolute path, matching equals(),
        // which also compares only absolute paths. Objects that are equal therefore hash the same.
        int mungedHashcode = (0x12d591 ^ 
                              (_dir.getAbsolutePath().hashCode()
                               )
                              );
        
        return mungedHashcode;

    }

    /**
    Returns the pathname of the parent of this <code>Directory</code>.
    @return the parent pathname, or <code>null</code> if there is none
     */
    final public String getParent() {
        String id = (Debug.isTracing()  ?  CID+".getParent()" : null);
        if (Debug.isTracing()) 
            Debug.entry(id);

        String parent = _dir.getParent();

        if (Debug.isTracing()) 
            Debug.exit(id);

        return parent;
    }

    /**
    Renames the <code>Dir</code> denoted by this pathname to the absolute
    pathname of the given record file.
    @param dest the record file whose absolute pathname is the new name
    @return true if the rename operation succeeds; false otherwise
     */
    final public boolean renameTo(IRecordFile dest) 
        throws SecurityException {
        // The target is rebuilt from the destination's absolute path, so a relative destination
        // path is resolved against the working directory at the time of this call.
        String newName = dest.getAbsolutePath();
        File tmpFile = new File(newName);
        return _dir.renameTo(tmpFile);
    }

    /**
    Converts this <code>Directory</code> into a String.
    @return the String representation of this <code>Directory</code>
     */
    final public String toString() {
        return _dir.toString();
    }
    
    /**
    Returns a list of the members of the directory that match the pathname
    this <code>Directory</code> was constructed with. For the root directory
    the configured file system prefixes are listed first.
    @return an array of Strings naming the members of the directory; an empty
        array if there are none or the directory cannot be listed.
     */

    final public String[] list() {
        String id = (Debug.isTracing()  ?  CID+".list()" : null);
        if (Debug.isTracing()) 
            Debug.entry(id, 
                        new StringBuffer().append(" _dir=").append(_dir).
                        toString());

        String[] subordinates = _dir.list();

        // File.list() returns null when the path is not a directory or cannot be read, so callers
        // always get an array and an empty one means either "no members" or "not listable".
        if (subordinates == null) {
            subordinates = new String[0];
        }

	// Only the exact absolute path "/" gets the prefix listing, so "/." or other forms of the root
	// are listed as plain directories.
	if (_dir.getAbsolutePath().equals("/")){

	    String[] fsPrefixes = 
		com.ibm.recordio.driver.Configuration.getFileSystemPrefixes();
	    // With no configured prefixes the directory listing is returned as is; otherwise the
	    // result is every prefix in configured order, followed by the real entries. For example, 2
	    // prefixes and 3 entries give 5 names, with the entries at indexes 2 to 4.
	    if (fsPrefixes.length > 0){
		String[] oldsubordinates = subordinates;
		subordinates = 
		    new String[fsPrefixes.length+oldsubordinates.length];
		for (int i = 0; i < fsPrefixes.length; i++){
		    subordinates[i] = fsPrefixes[i];
		}
		for (int i = 0; i < oldsubordinates.length; i++){
		    subordinates[i+fsPrefixes.length] = oldsubordinates[i]; 
		}
	    }
	}

        if (Debug.isTracing())
            Debug.exit(id, 
                       new StringBuffer().append(" subordinates=").
                       append(subordinates).
                       append(" subordinates.length=").
                       append(subordinates.length).
                       toString());
        
        return subordinates;
    }

    /**
    Returns the names in this directory selected by the given filter.
    @param filter a filter object
    @return the names selected by <code>filter</code>
     */

    final public String[] list(INameArrayFilter filter) {
        String id = (Debug.isTracing()  ?  CID+".list(INameArrayFilter)" : null);
        if (Debug.isTracing()) 
            Debug.entry(id, 
                        new StringBuffer().append(" filter=").append(filter).
                        toString());

        String[] selectedNames = filter.select(this);
        
        if (Debug.isTracing())
            Debug.exit(id, 
                       new StringBuffer().append(" selectedNames=").
                       append(selectedNames).
                       toString());
        
        return selectedNames;
    }


    /**
    Returns a list of directory entries in bytes, one element per entry of
    <code>list()</code>. Each element is laid out as:
    <br> offset 0:  type byte (always 0)
    <br> offset 1:  8 bytes last modified time
    <br> offset 9:  8 bytes length
    <br> offset 17: the name bytes, followed by 16 unused bytes
     @return the detailed entries
    */
    public byte[][] listDetailed() {
        String id = (Debug.isTracing()  ?  CID+".listDetailed()" : null);
        if (Debug.isTracing()) 
            Debug.entry(id);
	
        // The list() call above includes the root's file system prefixes, so the detailed entries
        // line up one-for-one with list().
        String[] strList = list();

        byte[][] detailBytes = new byte[strList.length][];
 
        int nameBytesSize = 0;
        int detailBytesSize = 0;
        for (int i=0; i<strList.length; i++) {

            // The size is the length of the name encoded with the platform default charset, the
            // same encoding that getBytes() uses for the copy below.
            nameBytesSize = strList[i].getBytes().length;

            // Each entry has a 17-byte header (1 type byte, 8 bytes of time, 8 bytes of length),
            // then the name, then 16 trailing bytes that stay zero. A 5-byte name gives
            // 17+5+16 = 38 bytes.
            detailBytesSize = 17+nameBytesSize+JRIO_DIR_ENTRY_RESERVED_SIZE;

            if (Debug.isTracing()) 
                Debug.println(id, 
                              new StringBuffer().
                              append(" detailBytesSize=").
                              append(detailBytesSize).
                              toString());

            detailBytes[i] = new byte[detailBytesSize];

            // The type byte is always 0 here, whether the entry is a file or a directory.
            detailBytes[i][0] = 0;

            // The entries are resolved against this directory. For the root, a configured prefix
            // name that is not a real entry gets whatever lastModified() and length() report for a
            // missing file.
            File file = new File(_dir, strList[i]);
            
	    long fileLastModified = file.lastModified();
            byte[] fileLastModifiedBytes = 
                RecordFile.extractBytesFromLong(fileLastModified);
            System.arraycopy(fileLastModifiedBytes, 0, 
                             detailBytes[i], 1, 8);

            long fileLength = file.length();
            byte[] fileLengthBytes = 
                RecordFile.extractBytesFromLong(fileLength);
            System.arraycopy(fileLengthBytes, 0, 
                             detailBytes[i], 9, 8);
            
            System.arraycopy(strList[i].getBytes(), 0, 
                             detailBytes[i], 17, nameBytesSize);
        }
 
        if (Debug.isTracing()) 
            Debug.exit(id, 
                       new StringBuffer().
                       append(" detailBytes=").append(detailBytes).toString());
        
        return detailBytes;
    }

    /**
    Returns the date information for this directory; this driver always
    returns 32 zero bytes.
    @return byte array with date information
    @see #listDetailed
     */
    public byte[] getDates()
        throws RecordIOException {
        String id = (Debug.isTracing()  ?  CID+".getDates()" : null);
            // This driver always returns 32 bytes, all zero.
            byte[] attr = new byte[32];
        if (Debug.isTracing()) 
            Debug.println(id);
        return attr;      
    }

    
   /**
    Creates the directory named by this <code>Directory</code>,
    whose parent directory must already exist.
    @return        true if and only if the directory was created
    @see java.io.File#mkdir()
    */
    
    public final boolean mkdir() {
	
        String id = (Debug.isTracing()  ?  CID+".mkdir()" : null);

	boolean result = false;

        if (Debug.isTracing()) 
            Debug.entry(id, 
                        new StringBuffer().append(" _dir=").append(_dir).
                        toString());
	
	// mkdir() creates only the last path element. It returns false if the parent is missing or the
	// directory already exists.
	result = _dir.mkdir();

        if (Debug.isTracing()) Debug.exit(id, 
					  new StringBuffer().
					  append(" result=").append(result).
					  toString());
	
	return result;
    }


    /**
    Creates the directory named by this <code>Directory</code>.
    Other than the name there is no guarantee that the new <code>Directory</code>
    looks anything like the modelDirectory
    <p>
    @param        modelDirectory the directory to model; only used for tracing
    @return        true if and only if the directory was created
    @see java.io.File#mkdir()
    */

    public final boolean mkdirLike(IDirectory modelDirectory) {
	
        String id = (Debug.isTracing()  ?  CID+".mkdirLike(IDirectory)" : null);
	
        if (Debug.isTracing()) 
            Debug.println(id, 
			  new StringBuffer().
			  append(" modelDirectory=").
			  append(modelDirectory).
			  toString());
	
	// The model directory only appears in the trace. The new directory gets the platform's default
	// attributes.
	boolean result = _dir.mkdir();

        if (Debug.isTracing()) Debug.exit(id, 
					  new StringBuffer().
					  append(" result=").append(result).
					  toString());

	return result;
    }

    /**
    Tests whether the application can read this <code>Directory</code> object.
    <p>
    Here we literally ask the filesystem if the file indicated by this Directory
    is permitted to be read from a user process.
    @return <code>true</code> if and only if the application can read this 
        <code>Directory</code> object
     */

    final public boolean canRead()        
	throws SecurityException {
	
        String id = (Debug.isTracing()  ?  CID+".canRead()" : null);
	
        if (Debug.isTracing()) 
            Debug.entry(id);
	
	return _dir.canRead();
    }

    /**
    Tests whether the application can modify this <code>Directory</code>.
    <p>
    Here we literally ask the filesystem if the file indicated by this Directory
    is permitted to be written to from a user process.
    @return <code>true</code> if and only if the application can modify 
        this <code>Directory</code>.
     */
    final public boolean canWrite()      
	throws SecurityException {
	
        String id = (Debug.isTracing()  ?  CID+".canWrite()" : null);
	
        if (Debug.isTracing()) 
            Debug.entry(id);

	return _dir.canWrite();
    }

    /**
    Renames the <code>Dir</code> denoted by this pathname to the pathname of
    <code>dest</code>. Only <code>Directory</code> destinations are supported.
    @param dest the directory giving the new name
    @return true if the rename operation succeeds; false otherwise
     */
    public boolean renameTo(IDirectory dest) throws SecurityException {

	String id = (Debug.isTracing()  ?  CID+".renameTo(IDirectory)" : null);

        if (Debug.isTracing()) 
            Debug.entry(id);
	
	boolean result = false;

	// Any destination that is not this class is rejected by returning false, without trying a
	// rename.
	if (dest instanceof Directory) {
	    Directory hfsDir = (Directory)dest;
	    // The raw File of the destination is used, so its path is taken as it was supplied rather
	    // than in absolute form.
	    result = _dir.renameTo(hfsDir._dir);
	}

	return result;
    }


    final public int getBlockSize() {
	
        String id = (Debug.isTracing()  ?  CID+".getBlockSize()" : null);
	
        if (Debug.isTracing()) 
            Debug.println(id);
	
        // A block size of 1 is reported regardless of any value passed to setBlockSize, which
        // stores nothing.
        return 1;
    }

    final public int getDirectoryBlocks() {
	
        String id = (Debug.isTracing()  ?  CID+".getDirectoryBlocks()" : null);
	
        if (Debug.isTracing()) 
            Debug.entry(id);
	
        Debug.notYet("");
        return 1;
    }

    public String getAllocationType() {
	
        String id = (Debug.isTracing()  ?  CID+".getAllocationType()" : null);
	
        if (Debug.isTracing()) 
            Debug.entry(id);
	
        Debug.notYet("");
        return "BLOCKS" ;
    }

    final public int getPrimaryAllocation() {
	
        String id = (Debug.isTracing()  ?  CID+".getPrimaryAllocation()" : null);
	
        if (Debug.isTracing()) 
            Debug.entry(id);
	
        Debug.notYet("");
        return 1;
    }

    final public int getSecondaryAllocation() {

        String id = (Debug.isTracing()  ?  CID+".getSecondaryAllocation()" : null);
	
        if (Debug.isTracing()) 
            Debug.entry(id);
	
        Debug.notYet("");
        return 1;
    }

    final public void setBlockSize(int blockSize) {

        String id = (Debug.isTracing()  ?  CID+".setBlockSize(int)" : null);
	
        if (Debug.isTracing()) 
            Debug.println(id);
	
        Debug.notYet("");
    }

    final public void setDirectoryBlocks(int directoryBlocks) {

        String id = (Debug.isTracing()  ?  CID+".setDirectoryBlocks(int)" : null);

        if (Debug.isTracing()) 
            Debug.entry(id);

        Debug.notYet("");
    }

    final public void setAllocationType(String allocationType) {

        String id = (Debug.isTracing()  ?  CID+".setAllocationType(String)" : null);
	
        if (Debug.isTracing()) 
            Debug.entry(id);
	
        Debug.notYet("");
    }

    final public void setPrimaryAllocation(int primaryAllocation) {

        String id = (Debug.isTracing()  ?  CID+".setPrimaryAllocation(int)" : null);
	
        if (Debug.isTracing()) 
            Debug.entry(id);

	Debug.notYet("");
    }

    final public void setSecondaryAllocation(int secondaryAllocation) {

        String id = (Debug.isTracing()  ?  CID+".setSecondaryAllocation(int)" : null);
	
        if (Debug.isTracing()) 
            Debug.entry(id);
	
        Debug.notYet("");
    }

}
