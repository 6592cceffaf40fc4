/*
 * Packs the regular files found directly inside one directory into a single zip archive, each
 * entry named by the bare file name. Data is copied through one shared 1024-byte buffer. A failure
 * on a single file is printed to standard error and the loop goes on. A failure to open the
 * archive or list the directory is rethrown as a RuntimeException naming the zip path.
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

    public static void packFiles(String sourceDir, String zipFile) {      
     
        final int BUFFER = 1024;
        byte[] data = new byte[BUFFER];
        boolean packFiles = false;
        ZipOutputStream out = null;
        
        try {
            File compressedFile = new File(zipFile);
            // The archive is created or truncated before the directory is listed, so a missing
            // source directory still leaves a file at zipFile.
            FileOutputStream fileOutputStream = new FileOutputStream(compressedFile);
            out = new ZipOutputStream(fileOutputStream);
            File workingDir = new File(sourceDir);
            
            // listFiles returns null when sourceDir is not a readable directory, which is handled
            // as an IOException.
            final File[] files = workingDir.listFiles();
            if (files == null) {
                // The source path becomes the exception message, and the outer catch wraps this
                // exception as the cause of the RuntimeException.
                throw new IOException(sourceDir);
            }
            for (final File file : files) {
                
                // Subdirectories are skipped, not descended into, so nested files are left out of
                // the archive.
                if (file.isFile()) {
                    
                    if (!file.canRead()) {
                        // An unreadable file still sets the flag.
                        packFiles = true;
                    }
                    
                    if (file.exists()) {
                        
                        FileInputStream origin = null;
                        try {
                            
                            // length() is never negative, so empty files also get an entry, just
                            // one with no data.
                            if (file.length() >= 0) {
                                origin = new FileInputStream(file);
                                final ZipEntry entry = new ZipEntry(file.getName());
                                out.putNextEntry(entry);
                                
                                int count;
                                // read returns -1 at end of file, which ends the loop; each write
                                // sends only the count bytes actually read, e.g. a 2500-byte file
                                // goes out as 1024, 1024 and 452.
                                while ((count = origin.read(data)) > 0) {
                                    out.write(data, 0, count);
                                }
                                
                                out.closeEntry();
                                origin.close();
                                // The flag records that at least one file was packed.
                                packFiles = true;
                            }
                            
                        } catch (final IOException ioe) {
                            System.err.println(Messages.getString("Headless.agent.write.file.error") + " " + file.getName() + " " + ioe); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        } finally {
                            // When the copy fails after putNextEntry, this closes the input and
                            // ends the partly written entry before the next file.
                            if (origin != null) {
                                try {
                                    origin.close();
                                    out.closeEntry();
                                } catch (final IOException ioe) {
                                    Messages.getString("Headless.agent.write.file.error"); //$NON-NLS-1$
                                    
                                }
                            }
                        }
                        
                    }
                    
                }
                
            }
            
        } catch (final IOException e) {
            // the output stream is closed below before the caller is told
            throw new RuntimeException(MessageFormat.format(Messages.getString("Headless.agent.write.file.error"), zipFile), e); //$NON-NLS-1$
        } finally {
            
            // The output stream is closed even when no file set the flag, for example with an
            // empty directory, so the zip is always finished.
            if (out != null) {
                
                try {
                    // Closing the zip stream also writes the archive's central directory and
                    // closes the underlying file stream.
                    out.close();
                } catch (final IOException e) {
                    Messages.getString("Headless.agent.write.file.error"); //$NON-NLS-1$
                }
                
            }
            
        }
            
    }
 
}
