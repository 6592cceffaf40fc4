/*
 * Packs the regular files found directly inside one folder into a single zip file, naming each
 * entry by the file's bare name, so subfolders are not entered. A failure to create or finish the
 * zip file is rethrown as a RuntimeException. A read failure on one source file is printed to
 * standard error, and the loop moves on to the next file.
 */
package com.ibm.java.diagnostics.healthcenter.agent.utils;

import com.ibm.java.diagnostics.healthcenter.agent.mbean.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HeadlessZipUtils {

	
	public static void packFiles(String folderName, String hcdFileName) {
       
		// Copy buffer reused for every file, so each read moves at most 1024 bytes into the open
		// entry.
		byte[] buf = new byte[1024];
		ZipOutputStream out = null;
		boolean entriesWritten = false;
		FileOutputStream fos = null;
	    
	    try {
	            File zipFile = new File(hcdFileName);
	            // The zip file is created or truncated before the folder is inspected, so a
	            // missing folder still leaves a zip file on disk.
	            fos = new FileOutputStream(zipFile);
	            out = new ZipOutputStream(fos);

	    	File folderToZip = new File(folderName);
	    	
	    	if (folderToZip != null) {
	    		
	    		File[] filesToZip = folderToZip.listFiles();

	    		// listFiles returns null when the path is missing or is not a directory, and in
	    		// that case no entries are added.
	    		if (filesToZip != null && filesToZip.length > 0) {
	    			for (File sourceFileToZip : filesToZip) {
	    		    	if (sourceFileToZip != null && sourceFileToZip.isFile()) {
	    		    		if (!sourceFileToZip.canRead()) {
	    		    			entriesWritten = true;
	    		    		}
	    		    		if (sourceFileToZip.exists()) {
	    		            FileInputStream in = null;
	    		            try {
	    		            	if (sourceFileToZip.length() >= 0) {
		    		                in = new FileInputStream(sourceFileToZip);
		    		                // The entry must be opened before any bytes are written,
		    		                // because each write goes into the most recently opened entry.
		    		                out.putNextEntry(new ZipEntry(sourceFileToZip.getName()));
		    		                // Transfer bytes from the file to the ZIP file
		    		                int len;
		    		                // read returns -1 at end of file, which ends the copy for this
		    		                // entry.
		    		                while ((len = in.read(buf)) > 0) {
		    		                    out.write(buf, 0, len);
		    		                }
		    		                out.closeEntry();
		    		                in.close();
		    		                entriesWritten = true;
	    		            	}
	    		            } catch (IOException e) {
	    		            	System.err.println(MessageFormat.format(Messages.getString("Headless.agent.write.file.error"), sourceFileToZip.getName()) + " " + e);
	    					} finally {
	    						if (in != null) {
	    							try {
										in.close();
										out.closeEntry();
									} catch (IOException e) {
										String errorMessage = Messages.getString("Headless.agent.write.file.error");
									}
		    			    	}
	    					}
	    		        }
	    		    }
	    			}
	    		}
	    	}
	    	
	       // Closing writes the zip central directory, also when no entry was added.
	       out.close();

	    } catch (IOException e) {
	    	// The original IOException is kept as the cause, and the message names the zip file
	    	// path.
	    	throw new RuntimeException(MessageFormat.format(Messages.getString("Headless.agent.write.file.error"), hcdFileName), e);
	    

	    }  finally {
	    	/* Ensure output stream is closed if an exception occurs */
	    	if (out != null && entriesWritten) {
	    		try {
					out.close();
				} catch (IOException e) {
					String errorMessage = Messages.getString("Headless.agent.write.file.error");
				}
	    	}
	    }
	    

	}
	 
}
