package com.ibm.java.diagnostics.idde.core.util;

import com.ibm.dtfj.utils.file.CompressedFileManager;
import com.ibm.dtfj.utils.file.FileManager;
import com.ibm.dtfj.utils.file.FileSniffer;
import com.ibm.dtfj.utils.file.ManagedImageSource;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeGeneral;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.stream.ImageInputStream;

/**
 * General a set of general file utilities to process data on file systems...
 *
 */
public class FileUtils {
	
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PD_NAVIGATOR);

	/**
	 * Removes the specified extension at the end of the filename and returns a new
	 * File instance.
	 *
	 */
	public static File getFileWithoutExtension(File input, String ext) {
		if (!input.getName().endsWith(ext))
			return input;

		String name = input.getName();
		// Example: "core.dmp" with ext "dmp" gives "core". Any trailing '.' is dropped too. The
		// result keeps the input's parent directory.
		name = name.substring(0,name.length()-ext.length());

		if (name.endsWith("."))
			name = name.substring(0,name.length()-1);

		return new File(input.getParentFile(), name);
	}

	/**
	 * Returns a new file instance with the chosen extension added to the
	 * filename. If the extension is already present, this will return a new
	 * file instance with the same path.
	 *
	 */
	public static File getFileWithExtension(File resource, String ext) {

		if (resource.getName().endsWith(ext))
			return new File(resource.getPath());

		// If ext is empty, charAt(0) throws.
		if (ext.charAt(0) != '.') {
			ext = new StringBuilder(".").append(ext).toString();
		}

		String name = new StringBuilder(resource.getName()).append(ext).toString();
		// The new file is placed beside the resource, in the same parent directory. For
		// example, "a/b" with "x" gives "a/b.x".
		File newfile = new File(resource.getParentFile(),
				name);

		return newfile;
	}
	
	/**
	 * Create an output file from the input stream.
	 * 
	 * 
	 */
	public static void writeInputStreamToFile(InputStream in, File outfile, Boolean createOutfileIfMissing, Boolean throwIfOutfileAlreadyExists) throws IOException {

		FileOutputStream out = null;

		try {
			// When the file already exists, the FileUtilsException thrown here is caught below, so
			// the method returns without writing anything.
			if (throwIfOutfileAlreadyExists && outfile.exists()) {
				throw new FileUtilsException(MessageTypeGeneral.ERROR_FILE_EXISTS.getMessage());
			}
			
			if (!outfile.exists()) {
				if (createOutfileIfMissing) {
					// A missing file with createOutfileIfMissing false is reported as an
					// IOException. The Boolean arguments are unboxed, so null throws.
					outfile.createNewFile();
				} else {
					throw new FileNotFoundException();
				}
			}

			out = new FileOutputStream(outfile);

			// The stream is copied in 8 KB chunks until end of stream. The output is always
			// closed, but the input is not.
			byte[] buffer = new byte[8192];
			int read = in.read(buffer);

			while (read != -1) {
				out.write(buffer, 0, read);
				read = in.read(buffer);
			}

		} catch (FileNotFoundException e) {
			throw new IOException(MessageTypeGeneral.ERROR_FILE_NOTEXIST.getMessage(),e);
		} catch (FileUtilsException e) {
			//No issue here,file exists but that is fine
		} finally {
			close(out);
		}
	}
	
	public static File createTempFile(File location) throws IOException {
		// A random UUID name makes clashes unlikely, and mkdirs creates the folder if needed.
		UUID id = UUID.randomUUID();
		location.mkdirs();
		File tmpFile = new File(location, id.toString());
		tmpFile.createNewFile();
		return tmpFile;
	}
	
	public static boolean isDiagnosticArtifact(File file) {
		
		try {
			// determine if this is an artifact... 
			FileManager manager = FileManager.getManager(file);
			List<ManagedImageSource> images = manager.getImageSources();
			if (images.size() > 0)
				return true;

		} catch (IOException e) {
			// This message from the file manager means the file is not an artifact, so nothing is
			// logged.
			if (e.getMessage() != null && e.getMessage().startsWith("No Image sources were found")) {
				return false;
			} else {
				logger.log(Level.WARNING, MessageTypeGeneral.ERROR_ARTIFACT_CONTENTS.getMessage(),e);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeGeneral.ERROR_ARTIFACT_CONTENTS.getMessage(),e);
		}
		return false;
	}

	public static String getCoreFormat(ManagedImageSource source, File artifact) {
		
		String result = "";
		try {
			
			ImageInputStream in = null;
			if (FileManager.isArchive(artifact))  {
				CompressedFileManager cmanager = ((CompressedFileManager)FileManager.getManager(artifact));
				in = cmanager.getStream(source);
			} else {
				FileManager manager = FileManager.getManager(artifact);
				in = manager.getStream();
			}
			
			FileSniffer.CoreFormatType type = FileSniffer.getCoreFormat(in);
			result = type.toString();
		} catch (Exception e) {
			// Any failure to open or sniff the stream yields the localised UNKNOWN text.
			result = MessageTypeGeneral.UNKNOWN.getMessage();
		}
		return result;
	}
	
	/**
	 * Simple copy of a file to a string. Use this with care.
	 * Folding: A string buffer is used to prevent performance issues with string concat.
	 * @param file - the file to parse
	 * @return the contents of this a String, or an empty string if there are any issues.
	 */
	public static String getFileContentsAsString(File file) {

		
		StringBuilder out = new StringBuilder();
		BufferedReader in = null;
		try {
			FileReader reader = new FileReader(file);
			in = new BufferedReader(reader);
			String line = null;
			// Lines are joined with "\n", so line endings are normalised and there is no trailing
			// newline.
			if ((line = in.readLine()) != null) {
				out.append(line);
			}
			while ((line = in.readLine()) != null) {
				out.append("\n"+line);
			}
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, e.getMessage(),e);
			}
		}
		return out.toString();
	}
	

	/**
	 * Writes everything the reader supplies to the given file.
	 * @param reader - the reader to consume
	 * @param f - the file to write to
	 * @return true if all data was written, false if there were any issues
	 */
	public static boolean writeBufferedReaderToFile(BufferedReader reader, File f) {

		
		 FileWriter out = null;
		 boolean success = false;
		 
			 try {
				 char[] buffer = new char[4096];
				 int charsRead = 0;
				 
				 out = new FileWriter(f);
				 
				while ((charsRead = reader.read(buffer)) != -1) {
					out.write(buffer,0,charsRead);
				}
				success = true;
			} catch (Exception e) {
				// The finally block still closes the writer before the return takes effect. The
				// reader is left open.
				return false;
			} finally {
				close(out);
			}
		 
		return success;
	}


	/**
	 * Reads the whole input stream into a string.
	 * @param in - the stream to consume
	 * @return the contents of this a String, or what was read before any issues
	 */
	public static String inputStreamToString(InputStream in) {

		StringBuilder out = new StringBuilder();
		try {

			byte[] buffer = new byte[8192];
			int read = in.read(buffer);

			while (read != -1) {
				// Each chunk is decoded separately with the platform charset, so a multi-byte
				// character split across a chunk boundary can be garbled.
				out.append(new String(buffer, 0, read));
				read = in.read(buffer);
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		return out.toString();
	}
	
	/**
	 * Closes a reader gracefully 
	 * @param reader the reader to close
	 * @return true is close was successful
	 */
	public static boolean close(Reader reader) {
		try {
			if (reader != null) {
				reader.close();
				// Setting the parameter to null has no effect on the caller's reference.
				reader = null;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Closes a writer gracefully 
	 * @param writer the writer to close
	 * @return true is close was successful
	 */
	public static boolean close(Writer writer) {
		try {
			if (writer != null) {
				writer.close();
				writer = null;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Closes an output stream gracefully 
	 * @param out the output stream to close
	 * @return true is close was successful
	 */
	public static boolean close(OutputStream out) {
		try {
			if (out != null) {
				out.close();
				out = null;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Deletes a file or folder, including any subfolders or files
	 * @param file the given file or folder to delete
	 * @return true if the file or folder was successfully deleted
	 */
	public static boolean delete(File file) {
		
		if (file == null || !file.exists()) {
			return false;
		}
		
		// A folder must be emptied first, because File.delete fails on a non-empty directory.
		if (file.isDirectory() && !cleanDirectory(file)) {
			return false;
		} 
		
		return file.delete(); 
	}
	
	/**
	 * Deletes the contents of a folder (no the folder itself), including any subfolders 
	 * and their contents
	 * @param dir the given folder to empty
	 * @return true if the folder was successfully emptied
	 */
	public static boolean cleanDirectory(File dir) {

		if (dir==null || !dir.exists() || !dir.isDirectory()) {
			return false;
		}
		
		File[] contents = dir.listFiles();
		// A null listing, which is an I/O error, is treated the same as an empty folder.
		if (contents==null || contents.length==0) {
			//empty
			return true;
		}
		
		for (File content : contents) {
			// The walk stops at the first failure, so earlier entries stay deleted.
			if (!delete(content)) {
				return false;
			}
		}
		return true;
	}
}
