/*
 * Serves a fixed in-memory string as a source, as text, as a byte stream, or through substring and
 * regex searches. hasChanged starts true, and reading or searching clears it, so
 * hasChangedSinceLastGet reports true only until the first access. New listeners receive nothing
 * when they are added, and each call for the backing stream builds a fresh stream over the text.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSourceImpl extends SourceImpl {

	/**
	 * Size is estimated at two bytes per character; for example, 10 characters report 20.
	 */
	private static final int BYTES_PER_CHARACTER = 2;
	private String text;
	private boolean hasChanged = true;
	private static final Logger TRACE = LogFactory.getTrace(TextSourceImpl.class);
	
	public TextSourceImpl(String name, String text) {
		// With no builder, SourceImpl skips its data-received and error reports because of its
		// null checks.
		this(name, text, null);
	}
	
	public TextSourceImpl(String name, String text, ConnectionDataBuilder connectionData) {
		super(name, connectionData);
		this.text = text;
	}
	
	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.TextualDataSource#getText()
	 */
	public String getText() throws JavaDiagnosticsException {
		hasChanged = false;
		return text;
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#getRawStream()
	 */
	public InputStream getRawStream() throws JavaDiagnosticsException {
		hasChanged = false;
		// Uses the platform default charset and returns a new stream on each call, so callers read
		// independently.
		InputStream stream = new ByteArrayInputStream(text.getBytes());
		return stream;
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#hasChangedSinceLastGet()
	 */
	public boolean hasChangedSinceLastGet() {
		return hasChanged;
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.TextualDataSource#containsWithinReasonableDistanceOfStart(java.lang.String)
	 */
	public boolean containsWithinReasonableDistanceOfStart(String target) {
		hasChanged = false;
		// Searches the whole text, not just its start.
		if(text.indexOf(target) > -1){
			return true;
		}
		return false;
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.TextualDataSource#containsWithinReasonableDistanceOfStart(java.lang.String[])
	 */
	public boolean containsWithinReasonableDistanceOfStart(String[] targets) {
		hasChanged = false;
		StringBuffer regex = new StringBuffer();
		// Joins the targets with "|" into one alternation, so each target is read as a regex, not
		// a literal; for example {"a","b."} becomes "a|b.". An empty array gives an empty pattern,
		// which always finds a match.
		for (int i=0; i < targets.length; i++){
			regex.append(targets[i]);
			if (i < targets.length-1){
				regex.append("|");
			}
		}
		
		Pattern pattern = Pattern.compile(regex.toString());
		Matcher matcher = pattern.matcher(text);
		return matcher.find();
	}

	/**
	 * @see com.ibm.java.diagnostics.healthcenter.sources.Source#getApproximateSize()
	 */
	public long getApproximateSize() throws JavaDiagnosticsException {
		// Multiplied as int, then widened to long.
		return text.length() * BYTES_PER_CHARACTER;
	}

	
	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener listener) {
		//Deferred for static sources
	}

	@Override
	public InputStream getBackingStream() {
		try {
			// Also clears hasChanged, because it goes through getRawStream.
			return getRawStream();
		} catch (JavaDiagnosticsException e) {
			// Failure is logged as a warning and null is returned instead of throwing.
			TRACE.warning(MessageFormat.format(Messages.getString("TextSourceImp.backingfile.exception"), e));
			return null;
		}
	}

	
	
}
