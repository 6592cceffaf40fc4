package com.ibm.java.diagnostics.visualizer.displayer.html;

import com.ibm.java.diagnostics.visualizer.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Writes out UnstructuredData as HTML paragraphs.
 *
 */
public class UnstructuredDataWriter extends DataWriter {

	/**
	 * The localized texts are used both as the paragraph CSS class and as the image alt text.
	 */
	private static final String COMMENT = Messages.getString("UnstructuredDataWriter.alt.comment"); //$NON-NLS-1$
	private static final String GOODTHING = Messages.getString("UnstructuredDataWriter.alt.good"); //$NON-NLS-1$
	private static final String WARNING = Messages.getString("UnstructuredDataWriter.alt.warning"); //$NON-NLS-1$
	private static final String PROBLEM = Messages.getString("UnstructuredDataWriter.alt.problem");//$NON-NLS-1$

	private static final String ICON_PATH = "icons/full/"; //$NON-NLS-1$
	private static final String OUR_BUNDLE = "com.ibm.java.diagnostics.visualizer.gui.application"; //$NON-NLS-1$
	
	private static final String OPEN_PARAGRAPH_OPEN =
		"<p class=\"";  //$NON-NLS-1$
	private static final String OPEN_PARAGRAPH_CLOSE =
		"\">";  //$NON-NLS-1$ 
	private static final String CLOSE_PARAGRAPH =
		"</p>";  //$NON-NLS-1$
	
	private static final String PROBLEM_IMAGE = "problem.gif"; //$NON-NLS-1$
	private static final String WARNING_IMAGE = "warning.gif"; //$NON-NLS-1$
	private static final String GOODTHING_IMAGE = "good.gif"; //$NON-NLS-1$
	private static final String COMMENT_IMAGE = "info.gif"; //$NON-NLS-1$
	
	/**
	 * Constructor for the UnstructuredDataWriter
	 * @param dataSet 
	 * @param representativeData a representative of all the datas, use this to 
	 *          grab data common to all datas, such as IDs, and ranges.
	 * @param buffer the BufferWriter to write the text to
	 * @param id the id of the UnstructuredData to write out
	 */	
	public UnstructuredDataWriter(DataSet dataSet, AggregateData representativeData,
			BufferedWriter buffer, ID id) {
		super(dataSet, id, representativeData, buffer);
	}
	

	/**
	 * copies images into the directory
	 * @param directory
	 */
	public static void initFiles(File directory) {
		// If the bundle is not present, copyImage writes nothing and the report refers to icons
		// that are not there.
		Bundle ourBundle = Platform.getBundle(OUR_BUNDLE);
		copyImage(directory, ourBundle, PROBLEM_IMAGE, PROBLEM_IMAGE);
		copyImage(directory, ourBundle, WARNING_IMAGE, WARNING_IMAGE);
		copyImage(directory, ourBundle, GOODTHING_IMAGE, GOODTHING_IMAGE);
		copyImage(directory, ourBundle, COMMENT_IMAGE, COMMENT_IMAGE);
	}

	private static void copyImage(File directory, Bundle bundle,
			String eclipseName, String localName) {
		if (bundle!=null) {
			try {
				// The icon is copied byte for byte: SWT on GTK saves no GIF (ImageLoader.save left an
				// empty file).
				IPath path = new Path(ICON_PATH+""+eclipseName); //$NON-NLS-1$ 
				InputStream stream = FileLocator.openStream(bundle, path, false);
				Files.copy(stream, new File(directory, localName).toPath(), StandardCopyOption.REPLACE_EXISTING);
				// The stream is closed only after a successful copy; if an IOException is thrown
				// first, it is left open.
				stream.close();
			} catch (IOException e) {
				// A missing icon is logged and skipped, so the report is still written.
				TRACE.log(Level.WARNING, e.toString(), e);
			}
		}
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public void writeData() throws IOException {
		usingTable = false;
		addDataHeading();
		// Only a comparison of several variants is put in a table; a single variant is written as
		// plain paragraphs.
		if (dataSet.getVariants().length > 1) {
			usingTable = true;
			openTable();
		}
		if (usingTable)
			writeColumnHeadings(representativeData.getUnstructuredData(id).getDisplayName());
		Variant[] variants = dataSet.getVariants();
		for (int i = 0; i < variants.length; i++) {
			openRow();
			Variant variant = variants[i];
			if (usingTable)
				addTableHeader(variant.getLabel(), 1);
			UnstructuredData data = variant.getUnstructuredData(id);
			writeCell(data);
			closeRow();
		}
		// Called even when no table was opened; for a single variant, openRow and closeRow are
		// likewise called with usingTable false.
		closeTable();
	}


	/**
	 * Adds a row to this table.
	 * @param label the label for this cell
	 * @param data the data to put in the cell
	 * @throws IOException
	 */
	protected void addRow(String label, UnstructuredData data) throws IOException {
		if (usingTable) {
			addTableHeader(label, 1);
			writeCell(data);
		} else
			writeOut(data);
	}
	/**
	 * @param data
	 * @throws IOException
	 */
	private void writeCell(UnstructuredData data) throws IOException {
		if (data!=null) { // add the data only if not null
			if (usingTable) {
				openCell();
				writeOut(data);
				closeCell();
			} else {
				writeOut(data);
			}
		} else if (usingTable) {
			// An empty cell is written for a variant without this data so the other columns stay
			// aligned.
			addTableCell(""); // keeps the table layout
		}
	}

	/**
	 * Write out the warnings, problems, etc.
	 * @param data the data to be written out
	 * @throws IOException 
	 */
	protected void writeOut(UnstructuredData data) throws IOException  {
		if (data!=null) {
			String[] problems = data.getProblems();
			String[] warnings = data.getWarnings();
			String[] goodthings = data.getGoodThings();
			String[] comments = data.getComments();
			// The order fixes what the reader sees first: problems, then warnings, good things and
			// comments.
			appendContents(buffer,problems, PROBLEM,PROBLEM_IMAGE);
			appendContents(buffer,warnings, WARNING,WARNING_IMAGE);
			appendContents(buffer,goodthings,GOODTHING,GOODTHING_IMAGE);
			appendContents(buffer,comments,COMMENT,COMMENT_IMAGE);
		}
	}

	private void appendContents(BufferedWriter buffer, String[] strings,
			String styleClass, String imageUrl) throws IOException  {
		// Each message becomes its own paragraph with the category icon; the message text is
		// written as is, without HTML escaping.
		for (int i=0 ; i<strings.length ; i++) {
			buffer.write(OPEN_PARAGRAPH_OPEN);
			buffer.write(styleClass);
			buffer.write(OPEN_PARAGRAPH_CLOSE);
			if (imageUrl!=null) {
				buffer.write("<img src=\""); //$NON-NLS-1$
				buffer.write(imageUrl);
				buffer.write("\" alt=\"["); //$NON-NLS-1$
				buffer.write(styleClass);
				buffer.write("]\">"); //$NON-NLS-1$
			}
			buffer.write(strings[i]);
			buffer.write(CLOSE_PARAGRAPH);
		}
	}	
	
	private void writeColumnHeadings(String label) throws IOException {
		openRow();
		// The first heading is the variant column, matching the label cell added for each row in
		// writeData.
		addTableHeader(VARIANT, 1);
		addTableHeader(label, 1);
		closeRow();
	}	
}
