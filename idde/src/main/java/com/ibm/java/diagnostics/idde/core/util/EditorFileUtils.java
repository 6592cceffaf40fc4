package com.ibm.java.diagnostics.idde.core.util;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.ArtifactMetaTag;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.ContextMetaTag;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.MarkerMetaTag;
import com.ibm.java.diagnostics.idde.core.invlog.metatag.MetaTag;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EditorFileUtils {
	
private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);
	
	private static final String ID_PI = "#";
	/**
	 * A new .idde file starts with the line "#link=" followed by the artifact URL.
	 */
	private static final String ID_IDDE_LINK = ID_PI+"link=";
	private static final Set<MetaTag> tagset = new HashSet<MetaTag>();
	static {
		tagset.add(new ContextMetaTag());
		tagset.add(new ArtifactMetaTag());
		tagset.add(new MarkerMetaTag());
	}
	
	
	
	
	/**
	 * Tries to create a new .idde file in the given location as defined by
	 * the java.io.File object.
	 * 
	 * The created file will have a link to the givem artifact.
	 * 
	 * @param iddefile the file to create
	 * @param url the file/URL of the base artifact.
	 * @return the given file, or null if it could not be written
	 */

	public static File createNewEditorFile(File iddefile, URL url) {

		try {
			
			String pi = ID_IDDE_LINK+url.toString()+"\n";

			ByteArrayInputStream in = new ByteArrayInputStream(pi.getBytes());
			// This creates the file if it is missing and throws when it already exists. The
			// FileUtilsException raised for an existing file is swallowed inside
			// writeInputStreamToFile, so the file is left unchanged and is still returned.
			FileUtils.writeInputStreamToFile(in,iddefile,true,true);
			return iddefile;
		} catch (IOException e) {
			logger.log(Level.WARNING, MessageTypeFile.ERROR_DF_CREATE.getMessage(), e);
		}
		return null;

	}

	/**
	 * Places a list of tagged details in the front of the .idde file passed in.
	 * This will put all @tag entries below the lines starting with #
	 * 
	 * 
	 * @param iddefile - open .idde file to merge details into (Must not be open in the editor window)
	 * @param tags - list of tags to merge into file
	 */

	public static void addMetaTags(File iddefile, File tempFileFolder, List<? extends MetaTag> tags) {

		if (!iddefile.exists()) {
			return;
		}


		BufferedReader in = null;
		FileWriter tmp = null;
		File tmpfile = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			
			tmpfile = FileUtils.createTempFile(tempFileFolder);
			FileReader reader = new FileReader(iddefile);
			tmp = new FileWriter(tmpfile);
			in = new BufferedReader(reader);
			String line = null;
			
			// Leading '#' lines are kept first, then the tags are inserted, then the rest of the
			// file follows. The first non-'#' line is held in line, so the second loop writes it
			// before reading on.
			while ((line = in.readLine()) != null && line.startsWith("#")) {
				out.write(line.getBytes());
				out.write('\n');
				// The temp file gets a copy of the original lines without the tags.
				tmp.write(line+"\n");
			}
			for (MetaTag tag : tags) {
				out.write(tag.getTag().getBytes());
				out.write('\n');
			}
			while (line != null) {
				out.write(line.getBytes());
				out.write('\n');
				tmp.write(line+"\n");
				line = in.readLine();
			}
		} catch (Exception e) {
			LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING, MessageTypeFile.ERROR_DF_ADDTAGS.getMessage(), e);
			return;
		} finally {
			try {
				// If the file could not be opened, in or tmp is still null here and is not closed.
				if (in != null)
					in.close();
				if (tmp != null)
					tmp.close();
			} catch (IOException e) {
				LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING, MessageTypeFile.ERROR_DF_CLOSE.getMessage(iddefile.getName()), e);
			}
		}
		
		try {
			ByteArrayInputStream contents = new ByteArrayInputStream(out.toByteArray());
			// Passing false/false requires the file to exist and overwrites it with the merged
			// content. If an earlier step failed, the method has returned and the file is unchanged.
			FileUtils.writeInputStreamToFile(contents, iddefile, false, false);
			// The temp copy is deleted only after the rewrite succeeds, so it remains after a
			// failure.
			tmpfile.delete();
		}  catch (Exception e2) {
			LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING, MessageTypeFile.ERROR_DF_UPDATING.getMessage(tmpfile.getAbsolutePath()), e2);
		}

	}
	
	
	/**
	 * Returns tag data for a given file.
	 * @param iddefile - the file to return tag details for.
	 * @return list of tag details
	 */
	public static List<? extends MetaTag> getMetaTags(File iddefile) {
	
		List<MetaTag> tags = new ArrayList<MetaTag>();
		BufferedReader in = null;
		MetaTag newtag;

		// Line numbers are zero-based and count every line read. One line can produce several tags
		// if more than one prototype recognises it.
		int lineNumber = 0;
		try {
			FileReader reader = new FileReader(iddefile);
			in = new BufferedReader(reader);
			String line = null;
			while ((line = in.readLine()) != null) {
				for (MetaTag tag : tagset) {
					if (tag.recognises(line)) {
						newtag = tag.newTag(tag.getClass(), line);
						newtag.setLineNumber(lineNumber);
						tags.add(newtag);
					}
				}
				lineNumber += 1;
			}
		} catch (Exception e) {
			LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING, MessageTypeFile.ERROR_DF_ADDTAGS.getMessage(), e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL).log(Level.WARNING, MessageTypeFile.ERROR_DF_CLOSE.getMessage(iddefile.getName()), e);
			}
		}
		return tags;
	}

}
