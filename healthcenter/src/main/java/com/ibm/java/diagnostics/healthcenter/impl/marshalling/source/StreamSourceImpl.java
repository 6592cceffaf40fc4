package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Implementation of <code>Source</code> based 
 * on a stream wrapped a <code>BufferedReader</code>. 
 * 
 */
public class StreamSourceImpl extends SourceImpl {

	private InputStream stream;
	/**
	 * Bytes still available after the last full read. Package-private.
	 */
	long lastAvailable = 0L;
	
	/**
	 * Constructs an instance of this class 
	 * @param name the simple name of the source
	 * @param stream the raw data stream of the file
	 * @param connectionData the optional connection data builder
	 */
	public StreamSourceImpl(String name, InputStream stream, ConnectionDataBuilder connectionData) {
		super(name, connectionData);
		this.stream = stream;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getText() throws JavaDiagnosticsException {
		
		try {
			// Every read restarts from the mark, so the stream must support reset.
			stream.reset();
			StringBuffer buf = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String txt = reader.readLine();
			while(txt != null){
				buf.append(txt);
				buf.append(NEWLINE);
				txt = reader.readLine();
			}
			// After reading to the end this is normally 0, so a change is seen only if more data
			// has arrived.
			lastAvailable = stream.available();
			return buf.toString();
		} catch (IOException ioe){	
			throw new JavaDiagnosticsException(ioe);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected InputStream getRawStream() throws JavaDiagnosticsException {
		
		try {
			stream.reset();
			return stream;
		} catch (IOException ioe){
			throw new JavaDiagnosticsException(ioe);
		}
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#hasChangedSinceLastGet()
	 */
	public boolean hasChangedSinceLastGet() {
		try {
			// Returns false, rather than throwing, when available() fails.
			boolean hasChanged = stream.available() > lastAvailable;
			return hasChanged;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#getApproximateSize()
	 */
	public long getApproximateSize() throws JavaDiagnosticsException {

		try {
		
			return stream.available();
			
		} catch (IOException e) {
			throw new JavaDiagnosticsException(e);
		}
	}

	
	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener listener) {
		//Deferred for static sources!
	}

	@Override
	public InputStream getBackingStream() {
		return stream;
	}

}
