package com.ibm.java.diagnostics.healthcenter.impl.slicer;

import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reader that performs a basic token check on the line length.  
 * Tracks the number of characters that are read since the last line break and throws
 * an IOException if the number of characters exceeds the limit set.  
 */


public class LineLimitReader extends FilterReader {

	final int limit;
	/**
	 * Characters read since the last '\n' or '\r'. Either one resets it, so "\r\n" counts as one
	 * break.
	 */
	long countWithNoBreak;

	public LineLimitReader(Reader reader, int lineLengthLimit) {
		super(reader);
		limit = lineLengthLimit;
	}
	
	public LineLimitReader(Reader reader) {
		// Default limit of 500000 characters per line.
		this(reader, 500000);
	}
	
    @Override
	public int read(char[] buf, int off, int len) throws IOException {
		int total = super.read(buf, off, len);

		if (total > 0) {
			for (int i = off; i < off + total; i++) {
				checkChar(buf[i]);
			}
		}

		return total;
	}
    
    @Override
	public int read(char[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	private void checkChar(final int ch) throws IOException {
		if(ch == '\n' || ch == '\r') {
			countWithNoBreak = 0;
		} else {
			countWithNoBreak++;
		}
		
		// Throws on the (limit+1)th character without a break. In a bulk read those characters are
		// already in buf.
		if(countWithNoBreak > limit) {
			throw new IOException(Messages.getString("LineLimitReader.Line.too.long")); //$NON-NLS-1$
		}
	}

	@Override
	public int read() throws IOException {
		int ch = super.read();
		checkChar(ch);
		return ch;
	}
	
	@Override
	public void reset() throws IOException {
		
	   super.reset();

	   // The count restarts at zero after reset, wherever the mark was.
	   countWithNoBreak = 0;
	}
}
