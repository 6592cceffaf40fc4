/*
 * Copies each new stream from the source into a temporary file and has the file parser parse that
 * whole file. notifySourceChanged overwrites the file with the stream's contents, sets
 * parsedLength back to 0 and, when the slicer is enabled, queues it with the marshaller.
 * internalTriggerParse then parses the file and records its length as parsedLength, so unseen data
 * exists whenever the file is longer than that. clearBufferCaches deletes the file.
 */
package com.ibm.java.diagnostics.healthcenter.impl.slicer;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.FileParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.FileSlicer;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.logging.Logger;

public class FileSlicerImpl extends SlicerImpl implements FileSlicer {

	private static final String NEW_SLICER_FILE_SUFFIX = "file"; //$NON-NLS-1$
	private static final String NEW_SLICER_FILE_PREFIX = "fileslicer"; //$NON-NLS-1$

	private static Logger TRACE = LogFactory.getTrace(FileSlicerImpl.class);

	private FileParser fileParser;
	private File file;
	private long parsedLength = 0;

	public FileSlicerImpl(Source source, FileParser parser, Marshaller marshaller) throws JavaDiagnosticsException {
		super(source, parser, marshaller);

		fileParser = parser;
		try {
			// Failure to create the temp file is rethrown as JavaDiagnosticsException;
			// deleteOnExit removes the file when the JVM exits if it still exists.
			file = File.createTempFile(NEW_SLICER_FILE_PREFIX, NEW_SLICER_FILE_SUFFIX);
			file.deleteOnExit();
		} catch (IOException e) {
			throw new JavaDiagnosticsException(e.toString());
		}
	}

	@Override
	public void notifySourceChanged(InputStream newStream) {
		// FileSlicer doesn't utilise an intermediate buffer so there is no high or low water mark to check against

		// trigger the marshaller to process the stream
		if(file != null){
			// Resetting to 0 makes the whole rewritten file count as unseen until it is parsed
			// again.
			parsedLength = 0;
			// need to write the incoming stream to the file
			try {

				// FileOutputStream is opened without append, so the file is truncated and holds
				// only the latest stream.
				OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
				InputStream is = new BufferedInputStream(newStream);

				byte[] buffer = new byte[1000];
				int count = is.read(buffer);
				// read returns -1 at end of stream, which ends the loop; a return of 0 ends it as
				// well.
				while (count > 0) {
					os.write(buffer, 0, count);
					count = is.read(buffer);
				}

				os.close();

				if(isEnabled())
				{
					marshaller.addToQueue(this);
				}
			} catch (IOException e) {
				TRACE.warning(e.toString());
			}

		}
	}

	@Override
	protected ProgressIndicator internalTriggerParse(DataBuilder data, OutputProperties properties) throws JavaDiagnosticsException, IOException {
		// TO-DO: causes re-read of a file from the start each time the data changes
		if (data==null){
			// With null data nothing is parsed and parsedLength keeps its value.
			TRACE.warning(NULL_DATA_WARNING);
			return null;
		} else {
			ProgressIndicator indicator = fileParser.parse(file, data, properties);
			// The length is taken after parsing, so the whole file counts as seen.
			parsedLength = file.length();
			return indicator;
		}
	}

	@Override
	public boolean isUnseenSourceAvailable() {
		// For example, after a 5000-byte stream is written parsedLength is 0, so this is true;
		// after a parse sets parsedLength to 5000 it is false.
		if(getAvailableSize() > parsedLength) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isAnySourceAvailable()
	{
		return isUnseenSourceAvailable();
	}

	public long getAvailableSize() {
		return file.length();
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.impl.slicer.SlicerImpl#clearBufferCaches()
	 */
	@Override
	protected void clearBufferCaches() {

		if(file != null){

			// A failed delete is only logged; a later notifySourceChanged writes the file again,
			// since FileOutputStream creates it.
			boolean deleteSuccessful = file.delete();
			if (!deleteSuccessful) {
				TRACE.warning(MessageFormat.format(Messages.getString("FileSlicerImpl.problem.deleting.file"), file.getAbsolutePath())); //$NON-NLS-1$
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.impl.slicer.SlicerImpl#getDefaultSliceSize()
	 */
	@Override
	protected int getDefaultSliceSize() {
		// internalTriggerParse parses the whole file in one call and does not use the slice size.
		return 1;
	}

}
