/*
 * A template whose preference data is read from a file on disk. Its name comes from the file name
 * with .epf removed, and its description from the absolute path. After the no-argument constructor
 * the file stays null until setFile is called; getStream then logs a warning and returns null,
 * which importPreferences treats as nothing to import.
 */
package com.ibm.java.diagnostics.visualizer.impl.templates;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Logger;

public class FileTemplate extends Template {

	private static final Logger TRACE = LogFactory.getTrace(FileTemplate.class);

	private static final String TO_STRING_FORMAT = "Template: [{0} ({1})]";

	private File file;

	public FileTemplate() {
		super();
	}

	public FileTemplate(File file) {
		super(file.getName());
		this.file=file;
		setDescription(file.getAbsolutePath());
	}

	protected InputStream getStream() throws FileNotFoundException {
		InputStream stream = null;
		
		if (file!=null) {
			// The stream is buffered, and importPreferences closes it after the import.
			stream = new BufferedInputStream(new FileInputStream(file));
		} else {
			TRACE.warning("A template has been constructed with no file.");
		}
		
		return stream;
	}

	public String toString() {
		// The file is shown through File.toString, which gives the path as it was given.
		return MessageFormat.format(TO_STRING_FORMAT,new Object[] { name, file });
	}

	public String getFile() {
		if (file!=null) {
			return file.getAbsolutePath();
		}
		return null;
	}

	public void setFile(String fileName) {
		// Leaves unchanged the description that the File constructor set.
		this.file=new File(fileName);
	}
}
