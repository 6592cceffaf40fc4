package com.ibm.java.jui.juiUtil;

import com.ibm.java.jui.pojo.FileInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipFile;

/**
 *  File Utility class to copy, extract, delete, backup, rollback and 
 *  unzip files information
 */
public class JUIFileUtil extends JUIUtil {
	String[] filesToZip = new String[60000];
	int fileIndex = 0;
	String m_temporaryDirectory;
	
    /**
     * Constructor of JUIFileUtil
     */
    public JUIFileUtil(PrintWriter Logger) {
    	super(Logger);
    }

    /**
     * Set temp Directory's path to the absolute path of "Temp".
     */
    private void setTemporaryDirectory(){
    	File temporary = new File("Temp");
    	m_temporaryDirectory = temporary.getAbsolutePath();
    }
    /**
     * Get temp Directory's path
	 * @return String path of temp Directory
     */
    private String getTemporaryDirectory(){
    	return m_temporaryDirectory;
    }
    /**
     * copy source files/directories to the target file or files or directories structure.
     * @param String sourceFile of source
	 * @param String targetFile of target
	 * @return boolean
     */
    public boolean copyFile(File sourceFile, File targetFile) {

        // Directories are copied recursively; the first failing child stops the copy and returns
        // false, leaving a partial copy.
        log("Copying " + sourceFile.toString() + " to " + targetFile.toString(), LOG);
        try {
        	if ( sourceFile.isDirectory()) {   // Copies directory structure
        		if (!targetFile.exists())
        			targetFile.mkdir();
        		String[] children = sourceFile.list();
                // list returns null if the source cannot be read, which would throw here.
                for (int i=0; i < children.length; i++) {
                    if(!copyFile(new File(sourceFile, children[i]), new File(targetFile, children[i])))
                    	return false;
                }
            }
        	else {   // This branch is used when it's a file to file copy.
                InputStream in = new FileInputStream(sourceFile);
                OutputStream out = new FileOutputStream(targetFile);
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                // Keeping the source timestamp lets copies and restored files carry their original
                // modification time.
                targetFile.setLastModified( sourceFile.lastModified() );
            }
        } catch (IOException ioe) {
        	log("Error occurred while copying ", LOG);
        	log(ioe.toString(), LOG);
        	ioe.printStackTrace();
        	return false;
        }
        log("Copied " + sourceFile + " to " + targetFile, LOG);
        return true;
    }
    
    /**
     * deletes all files and subdirectories under a directory
	 * @param File - folder
	 * @return - Directory is deleted (true/false)
	 */
    public boolean deleteDirectory(File folder) {

    	// Children are deleted depth-first because File.delete fails on a non-empty directory. A
    	// missing folder returns false.
    	if (folder.isDirectory()) {
        	File[] files = folder.listFiles();
        		for (int f=0; f < files.length; f++) {
        			if(!deleteDirectory(files[f])) {
        				log("Error occurred deleting "+files[f].toString(), LOG);
        				return false;
        			}
            	}
        }
        return (folder.delete());
    }
    
    /**
     * Create a temporary directory at the given path, deleting any existing
     * directory there first.
     * @param String temp direcory's path
	 * @return directory is created (true/false)
     */
    public boolean createTempDirectory(String tempDirPath){
	
		File tempDirectory = new File(tempDirPath);
		// Any existing directory at the path is removed first so the temp directory always starts
		// empty.
		if(tempDirectory.exists()){
			log("Deleting the temp directory - "+tempDirectory, LOG);
			if (!deleteDirectory(tempDirectory))
				return false;
		}
		log("Creating the temp directory "+tempDirectory.toString(), LOG);
	    if(!tempDirectory.mkdir()) {
	    	log("Error creating directory "+ tempDirectory.toString(), LOG);
	    	return false;
		}else
		log("Created the directory "+tempDirectory.getAbsolutePath(), LOG);
		
		return true;
    }
    
    /**
     * Extract the given entries from a jar file to the destination directory
     * @param:    String jarFileName  - the jar to be used for the extract
     *                  String extractDirPath - the destination directory to write the extracted files to
     *                  String[] jar entries that need to be extracted
     * @return boolean - true if successful, false otherwise
     */
    public boolean extractFilesFromJAR(String jarFileName, String extractDirPath, String[] files){
    	
    	int BUFFER = 2048;
    	JarFile jarFile = null;
    	
    	try{
    		File sourceJarFile = new File(jarFileName);
    		File extractDirectory = new File(extractDirPath);
    	
    		// The jar is opened with verification on and read-only.
    		jarFile = new JarFile(sourceJarFile, true, ZipFile.OPEN_READ);
    		Enumeration jarFileEntries = jarFile.entries();
			String currentEntry;
    	
			log("Extracting some of the files from " + jarFile.getName() + " to " + extractDirPath, LOG);
    	
			while (jarFileEntries.hasMoreElements()) {
				JarEntry entry = (JarEntry) jarFileEntries.nextElement();    			
				// This is to use the entry for later
				currentEntry = entry.getName();
		
				for(int fileCount=0; fileCount<files.length; fileCount++){
    				
    				// Only entries whose names exactly equal a requested name are extracted;
    				// requested names absent from the jar are silently ignored and still count as
    				// success.
    				if ( currentEntry.equals(files[fileCount]) ) {
    					File extractFile = new File(extractDirectory, currentEntry);
    	
						// By doing the below the resulting location should be identical to the location in the jar  		
						File extractFileParent = extractFile.getParentFile();
						// Make sure the directory structure exists so that we can construct the file(s)
						extractFileParent.mkdirs();
    		
						if (!(entry.isDirectory())) {
    					    BufferedInputStream is = new BufferedInputStream(jarFile.getInputStream(entry));
    					    // if it is a file we must write it
    					    int currentByte;
    					    // Sets up a buffer for reading the jar entry and a stream to write to
    					    byte[] data = new byte[BUFFER];
    					    FileOutputStream fos = new FileOutputStream(extractFile);
    					    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
    					    // Read from the jar entry and write to the file we will extract
    					    while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
    					        dest.write(data, 0, currentByte);
    					    }
    					    dest.flush();
    					    dest.close();
    					    is.close();
    					    long lastModified = entry.getTime();
    	
    					    // getTime returns -1 when the entry has no time, so the file keeps its
    					    // current modification time then.
    					    if ( lastModified != -1 ) {
    						    extractFile.setLastModified( lastModified );
    					    }
							log("extracted " + currentEntry, LOG);
    					}
    					// Since we found a match for the jar entry, so breaking the loop here
						break;
    				}
    			}    		
    		}
    		jarFile.close();
    	}catch (IOException ioe) {
    		log("Error occurred while extracting files from " + jarFileName +
    				" to " + extractDirPath, RESULT);
    		log(ioe.toString(), LOG);
    		ioe.printStackTrace();
    		return false;
    	}
		log("Files were extracted successfully", LOG);
		return true;
    }
    
    /**
     * Update the existing jar file with files from provide directory
     * @param jarFileName String specifies the jar's name inside inputDirPath
     * @param inputDirPath String specifies the directory holding the jar and the updated files
     * @param files String[] specifies the names of the files to be put into the jar
     * @return boolean- specifies the status of the updation of input files to the jar files      
     */
    public boolean updateJARWithFiles(String jarFileName, String inputDirPath, String[] files){

		log("Updating " + jarFileName + " with files from the directory " + inputDirPath, LOG);
		
		byte[] buffer = new byte[1024];
		
		// The jar must live inside inputDirPath; the rewritten jar is built next to it as
		// JUItmp.jar and then renamed over it.
		File jarInputFile = new File(inputDirPath + m_fileSeparator + jarFileName);
		File tempjarFile = new File(inputDirPath + m_fileSeparator + "JUItmp" + ".jar");
		try {
			JarInputStream in  = new JarInputStream( new FileInputStream(jarInputFile) );
			// JarInputStream holds the manifest back from its entries, so it is handed on here.
			JarOutputStream out = in.getManifest() == null ? new JarOutputStream( new FileOutputStream(tempjarFile) )
					: new JarOutputStream( new FileOutputStream(tempjarFile), in.getManifest() );
			out.setLevel(-1);
			
			// First enter the updated files
			
			// input files to the jar and create a jar out put entry for each of the files to be updated in jar file
			for(int fileCount=0; fileCount<files.length; fileCount++){
				File updatedFile = new File(inputDirPath, files[fileCount]);
				JarEntry jarOutputEntry = new JarEntry(relativePath(updatedFile.toString(),new File(inputDirPath)));
				jarOutputEntry.setTime( updatedFile.lastModified() );
				out.putNextEntry(jarOutputEntry);
				InputStream is = new BufferedInputStream(new FileInputStream(updatedFile));
			    int len;
			    while ((len = is.read(buffer, 0, buffer.length)) != -1){ 
			    	out.write(buffer, 0, len); 
			    }
			    is.close();
			    log("Updated: " + files[fileCount], LOG);
			    out.closeEntry();
			}
			JarEntry jarInputEntry;
			// This parms get the files from the orignal (now old) jar. Check if
			// the file is part of the update. If the file is part of the update, skip it.
			while( (jarInputEntry= in.getNextJarEntry()) != null ) {
				String name = jarInputEntry.getName();
				boolean fileFound = false;
				for(int fileCount=0; fileCount<files.length; fileCount++){
					// Matching is by exact entry name, so files[] must hold '/'-separated names
					// relative to inputDirPath for the skip to work.
					if( name.equals( files[fileCount] ) ) {
						log("Skipped file = " + name, LOG);
						fileFound = true;
					}
				}
				if( fileFound ) {
					continue;
				}
				JarEntry jarOutputEntry = new JarEntry(jarInputEntry);
				out.putNextEntry( jarOutputEntry );
				int len;
				// JarInputStream.read returns data of the current entry only, ending at its
				// boundary.
				while ( (len = in.read(buffer)) > 0 )	
					out.write(buffer, 0, len);
				out.closeEntry();
			}
			in.close();
			out.close();
			
			log("Renaming the "+tempjarFile.toString()+ " to "+ jarInputFile.toString(), LOG);
			// The original jar is deleted before the rename because renameTo may fail when the
			// target exists.
			jarInputFile.delete();
			if(!tempjarFile.renameTo(jarInputFile)){
				tempjarFile.delete();
				log("Error while updating the jar file " + jarInputFile.toString(), LOG);
				return false;
			}
			tempjarFile.delete();	
		} catch (IllegalArgumentException iae) {
			log("Error while updating the jar file " + jarInputFile.toString(), LOG);
			log(iae.toString(), LOG);
			iae.printStackTrace();
			return false;
		} catch(FileNotFoundException fnfe){
			log("Error while updating the jar file " + jarInputFile.toString(), LOG);
			log(fnfe.toString(), LOG);
			fnfe.printStackTrace();
			return false;
		}catch(IOException ioe){
			log("Error while updating the jar file " + jarInputFile.toString(), LOG);
			log(ioe.toString(), LOG);
			ioe.printStackTrace();
			return false;
		}
		return true;
    		
    }
	/**
     * @param jarFileName name of the jar file
	 * @param unzipDirPath
	 * @return unzipping is successful(true/false)
     */
    public boolean unJar(String jarFileName, String unzipDirPath){
    
    	int BUFFER = 2048;
    	JarFile jarFile = null;
    	
    	try{
    		File sourceJarFile = new File(jarFileName);
    		File unzipDestinationDirectory = new File(unzipDirPath);
    	
    		jarFile = new JarFile(sourceJarFile, true, ZipFile.OPEN_READ);
    		Enumeration jarFileEntries = jarFile.entries();
			String currentEntry;
    	
			log("Unzipping " + jarFile.getName() + " to " + unzipDirPath, LOG);
    	
			while (jarFileEntries.hasMoreElements()) {
				JarEntry entry = (JarEntry) jarFileEntries.nextElement();    			
				// This is to use the entry for later
				currentEntry = entry.getName();
					
    			File destFile = new File(unzipDestinationDirectory, currentEntry);
    			// Each entry's resolved path must stay under the destination; one entry outside it
    			// aborts the whole unjar with an IOException, and files already written are left
    			// in place.
    			if (!isInsideDirectory(destFile, unzipDestinationDirectory)) {
    				throw new IOException("Entry is outside of the target directory: " + currentEntry);
    			}
    	
				// By doing the below the resulting location should be identical to the location in the jar  		
				File destinationParent = destFile.getParentFile();

				// Make sure the directory structure exists so that we can construct the file(s)
				destinationParent.mkdirs();
    		
				if (!(entry.isDirectory())) {
    				BufferedInputStream is = new BufferedInputStream(jarFile.getInputStream(entry));
    				// if it is a file we must write it
    				int currentByte;
    				// Sets up a buffer for reading the jar entry and a stream to write to
    				byte[] data = new byte[BUFFER];
    				FileOutputStream fos = new FileOutputStream(destFile);
    				BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
    				// Read from the jar entry and write to the file we will extract
    				while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
    				    dest.write(data, 0, currentByte);
    				}
    				dest.flush();
    				dest.close();
    				is.close();
    				long lastModified = entry.getTime();
    	
    				if ( lastModified != -1 ) {
    					destFile.setLastModified( lastModified );
    				}
    			}
    		}
    		jarFile.close();
		} catch (IOException ioe) {
			log("Error occurred unzipping "+jarFileName + " to "+ unzipDirPath, RESULT);
			log(ioe.toString(), LOG);
			ioe.printStackTrace();
			return false;
		}
		log("Unjarring is successful", LOG);
		return true;  
    }
    
    
    /**
     * Checks whether a file lies within the given directory
     * @param file file to check
     * @param directory base directory
     * @return true if the file is the directory or below it
     */
    private boolean isInsideDirectory(File file, File directory) throws IOException {
    	String base = directory.getCanonicalPath();
    	String target = file.getCanonicalPath();
    	// The separator is appended before the prefix test so that a sibling such as "/out2" does
    	// not pass as being inside "/out".
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	// Canonical paths resolve ".." and links, so an entry like "../x" resolves outside base
    	// and fails here.
    	return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * @param fileToStrip  
     * @param pathToRemove
     * @return path of fileToStrip relavtive to pathToRemove	 
     */
    public String relativePath(String fileToStrip, File pathToRemove){

    	// Assumes fileToStrip begins with pathToRemove plus one separator; the extra 1 drops that
    	// separator. Example: "/a/b" and "/a/b/x/y.txt" give "x/y.txt". A shorter fileToStrip
    	// throws StringIndexOutOfBoundsException.
    	String tempFile = fileToStrip.substring(1 + pathToRemove.toString().length());
    	
    	// Jar entry names use '/', so platform separators are converted.
    	return tempFile.replace(File.separatorChar, '/');
    }

    /** 		
     * updates the java version string in javasdkversion.properties in rt.jar
     * @param String  rtJARPath path of where the rt.jar is to be found
     * javaVersion     current java version string
     * updateName      name of the update to be appended to or removed from the java version string
     * applyOrRemove   "updateJavaVersion", "removeJavaVersion" or "removeAllJavaVersion"
	 * @return boolean specifies if the property file updated successfully or not
     */
    public boolean updateSDKVersionPropertiesFile(String rtJARPath,
    										   String javaVersion,
    										   String updateName, String applyOrRemove){

		Writer bwStore = null;
    	String content = null;
    	boolean updateJAR = false;
		String[] sdkVersionFile =  new String[1];
		sdkVersionFile[0] = "javasdkversion.properties";
		
		// Temp is resolved against the working directory, so it sits wherever the process was
		// started.
		setTemporaryDirectory();
		if(!createTempDirectory(getTemporaryDirectory()))
			return false;
		else if(!copyFile(new File(rtJARPath), new File(getTemporaryDirectory() + 
										  m_fileSeparator + "rt.jar"))){
			return false;
		}
		else if(!extractFilesFromJAR(rtJARPath, getTemporaryDirectory(), sdkVersionFile)) {
		 	return false;
		}
		
		try{
			File origSDKprop = new File(getTemporaryDirectory() + m_fileSeparator +
										 sdkVersionFile[0]);
			File dupSDKprop = new File(getTemporaryDirectory() + m_fileSeparator +
			 				  "javasdkversion.txt");

			log("Current version string - "+javaVersion, LOG);
			
			if(applyOrRemove.equals("updateJavaVersion")) {
					
				if (m_osName.startsWith("z/OS")) {
					// A first character in the 7-bit range means the version string is ASCII
					if ( (javaVersion.charAt(0) & ~0x7f) == 0 ) {
						content = javaVersion + " + " + updateName;
						log("Updated java version string in ASCII is " +content, LOG);
					} else{
						// The suffix is taken as ISO8859-1 bytes and those bytes are read back as
						// CP1047 characters, so the appended text shares the encoding of the
						// version string.
						byte[] updateName_in_bytes = new String(" + " + updateName).getBytes("ISO8859-1");
						String updateName_in_EBCIDIC = new String(updateName_in_bytes, "CP1047");
						content = javaVersion + updateName_in_EBCIDIC;
						log("Updated java version string in EBCIDIC is " +content, LOG);
					}
				} else {
					content = javaVersion + " + " + updateName;
					log("Updated java version string is " +content, LOG);
				}
			}
			if(applyOrRemove.equals("removeJavaVersion")) {
				String updateString = " + " + updateName;
				// Removes the first " + updateName" occurrence and keeps any text after it.
				int startindex = javaVersion.indexOf(updateString);
				if(startindex != -1) {
					int endindex = startindex + updateString.length();
					content =(javaVersion.substring(0, startindex)).concat(javaVersion.substring(endindex));
				}
				else {
					log("The javasdkversion.properties doesn't contain the updatename " + updateName + ".",
															 LOG);
				}
			}
			if(applyOrRemove.equals("removeAllJavaVersion")) {
				// Truncates at the first " + updateName", dropping it and every update appended
				// after it.
				int index = javaVersion.indexOf(" + "+updateName);
				if(index != -1) {
					content = javaVersion.substring(0, index);
				}
				else{
					log("The javasdkversion.properties doesn't contain the updatename " + updateName + ".",
																 LOG);
				}
			}
			
			// content stays null when the action is not recognised or the name was not found; then
			// the jar is left untouched and the method still returns true.
			if ( content != null ) {
			
				log("Updating javasdkversion.properties with "+content, LOG);
				bwStore = new BufferedWriter(new FileWriter(dupSDKprop));
				// Only the new version string is written, replacing the whole property file
				// content.
				bwStore.write(content);
				bwStore.close();
			
				updateJAR = true;
				if(!origSDKprop.delete()){
					log("Failed to delete "+origSDKprop.toString(), LOG);
					log("Failed to update javasdkversion.properties file", LOG);
					updateJAR = false;
				}
				else if(!dupSDKprop.renameTo(origSDKprop)) {
					log("Failed to rename "+dupSDKprop.toString()+ " to "+ origSDKprop.toString(), LOG);
					log("Failed to update javasdkversion.properties file", LOG);
					updateJAR = false;
				}
			}
		} catch(IOException ioe) {
			updateJAR = false;
			log("Error occurred while updating java version string.\n", LOG_CONSOLE);
			log("Error in updating javasdkversion.properties with the updatename "+updateName, LOG);
			log(ioe.toString(), LOG);
			ioe.printStackTrace();
			return false;
		}
		// updateJAR is true only when the new property file has been moved into place in Temp.
		if (updateJAR) {
			if (!updateJARWithFiles("rt.jar", 
					getTemporaryDirectory(), 
					sdkVersionFile) 
					) {
				log("Error occurred while updating java version string.\n", RESULT);
				log("Error in creating the rt.jar with the updated java version properties.", LOG);
				 return false;
			}
			String updatedrtJAR = getTemporaryDirectory() + m_fileSeparator + "rt.jar";
			if(!copyFile(new File(updatedrtJAR),
					new File(rtJARPath))){
				log("Error updating javasdkversion.properties "+updatedrtJAR+" to "+rtJARPath, LOG);
				log("Deleting the temp directory - "+getTemporaryDirectory(),LOG);
				if (!deleteDirectory(new File(getTemporaryDirectory())))
					return false;
				return false;
			}
			log("Updated the Java version string in " + sdkVersionFile[0], LOG);
		}
		log("Deleting the temp directory - "+getTemporaryDirectory(), LOG);
		if (!deleteDirectory(new File(getTemporaryDirectory())))
			return false;
		return true;
	}
	/**
	 * take backup of files or folders specified with respect to SDKPath and stores the files or folders to backUpLocation.
	 * @param List of fileinfo objects
	 * @param String path of SDK
	 * @param BackUpLocation
	 * @return true - if BackUp is created, false otherwise
	 */
	public boolean takeBackup(List fileList, String sdkPath, String backUpLocation){

		String backUpFilepath = null, sourceLocation = null;
		boolean copy = false;
		
		for (int j=0; j<fileList.size(); j++) {
			FileInfo fileInfo = (FileInfo) fileList.get(j);
			String fileName;
			// An empty container path marks a standalone file; otherwise the whole enclosing jar
			// or zip is backed up.
			if( fileInfo != null && fileInfo.getFileContainerPath().equals("")){
				 // Normal file which are not part of jar or zip
				sourceLocation = sdkPath + m_fileSeparator + fileInfo.getFilePath()
									+ m_fileSeparator + fileInfo.getFileName();
				backUpFilepath = backUpLocation + m_fileSeparator + fileInfo.getFilePath()
									+ m_fileSeparator + fileInfo.getFileName();
				fileName = fileInfo.getFileName();
				// The file's own path keeps same-named files of different directories apart.
				new File(backUpFilepath).getParentFile().mkdirs();
				copy = true;
			}else{
				// Files in jar or zip
				sourceLocation = sdkPath + m_fileSeparator + fileInfo.getFileContainerPath()
									+ m_fileSeparator + fileInfo.getFileContainer();
				backUpFilepath = backUpLocation + m_fileSeparator + fileInfo.getFileContainer();
				fileName = fileInfo.getFileContainer();
				// If the backup jar or zip is already taken, copy is false
				copy = !(new File(backUpFilepath).exists());
			}
			
			if( copy && !copyFile(new File(sourceLocation), new File(backUpFilepath))) {
				log("Error occured while taking the backup of " + fileName+
										". Hence reverting back to original SDK", RESULT);
				// Delete backuplocation
				File backupDirectory = new File(backUpLocation);
				log("Deleting the update directory - "+backupDirectory.toString(), LOG);
				
				// On failure the partial backup is removed so no incomplete backup remains.
				if (!deleteDirectory(new File(backUpLocation)))
					return false;
				return false;
			}
		}
		return true;
	}
	/**
	 * rollback the updates installed to SDK from the backup directory 
	 * @param fileList
	 * @param sdkPath
	 * @param backUpLocation
	 * @return true- is roll back successful, false otherwise
	 */
	public boolean rollbackChangesToSDK(List fileList, String sdkPath, String backUpLocation){
	 	// We need to remove the changes made by the fixes.
	 
	 	// Read each fileInfo's content and restore back the contents
		String backUpFilepath = null, targetLocation = null;
		String fileName = null;
		log("Rollback the updates installed to SDK " + sdkPath, LOG);
		 for( int j=0; j<fileList.size(); j++ ){
			 FileInfo fileInfo = (FileInfo) fileList.get(j);
			 
			 // Uses the same path rules as takeBackup, so each backup name maps back to the
			 // location it was taken from.
			 if( fileInfo.getFileContainerPath().equals("")){
			 	// Normal file which are not part of jar or zip
			 	targetLocation = sdkPath + m_fileSeparator + fileInfo.getFilePath()
			 								+ m_fileSeparator + fileInfo.getFileName();
			 	backUpFilepath = backUpLocation + m_fileSeparator + fileInfo.getFilePath()
			 								+ m_fileSeparator + fileInfo.getFileName();
			 	fileName = fileInfo.getFileName();
			 }else{
			 	// Files in jar or zip
			 	targetLocation = sdkPath + m_fileSeparator +fileInfo.getFileContainerPath()
								+ m_fileSeparator + fileInfo.getFileContainer();
			 	backUpFilepath = backUpLocation + m_fileSeparator + fileInfo.getFileContainer();
			 	fileName = fileInfo.getFileContainer();
			 }
			 
			 if( !copyFile(new File(backUpFilepath), new File(targetLocation)) ) {
			 	log("\nProblem in rolling back the "+ fileName +" to the previous state.",
			 										 							RESULT);
				if (!deleteDirectory(new File(backUpLocation)))
					return false;
				return false;
			 }
		}
		// The backup directory is deleted after a full restore, so rollback can run only once.
		if (!deleteDirectory(new File(backUpLocation)))
			return false;
		return true; 
	}	
	
	/**
	 * Retrieves the java version from the javasdkversion.properties
	 * @param String - path of rt.jar
	 * @return String - version string of java
     */
    public String getSDKVersionFromPropertiesFile(String rtJARPath) {

		FileReader frStore = null;
		String[] sdkVersionFile =  new String[1];
		String fullVersion="";
		sdkVersionFile[0] = "javasdkversion.properties";
		
		// Failures in these preparation steps are not checked; a missing property file leaves
		// fullVersion as "".
		setTemporaryDirectory();
		createTempDirectory(getTemporaryDirectory());
		copyFile(new File(rtJARPath), new File(getTemporaryDirectory() + 
										  m_fileSeparator + "rt.jar"));
		extractFilesFromJAR(rtJARPath, getTemporaryDirectory(), sdkVersionFile); 		 			 		
		try{
			File origSDKprop = new File(getTemporaryDirectory() + m_fileSeparator +
										 sdkVersionFile[0]);
			frStore = new FileReader(origSDKprop);
			BufferedReader brStore = new BufferedReader(frStore);
			// Only the first line is read; it is taken as the whole version string.
			fullVersion = brStore.readLine();
			log("Current version string - "+fullVersion, LOG);
			brStore.close();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		deleteDirectory(new File(getTemporaryDirectory()));

    	return fullVersion;
    }

}
