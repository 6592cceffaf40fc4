/*
 * Buffers command output as text in memory so it can be read back with getData after a command
 * runs. print and println stop adding text once the buffer would pass MAX_DATA characters. At that
 * point they append a too-much-data message once, then drop output until clear reopens the buffer.
 * error output is appended regardless of that limit, and prompts, echoed input, close and flush do
 * nothing.
 */
package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.adapters;

import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.system.spi.IOutputChannel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class IDDEOutputChannel implements IOutputChannel {

	/**
	 * 5MB max
	 */
	private final static int MAX_DATA = 5*1024*1024;

	private StringBuilder data = new StringBuilder();
	private ByteArrayOutputStream bos = null;
	private PrintStream stream = null;
	private boolean streamClosed = false;

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.system.spi.IOutputChannel#print(java.lang.String)
	 */
	@Override
	public void print(String outputString) {
		if (!streamClosed) {
			// The limit counts characters, not bytes: with MAX_DATA at 5,242,880, a buffer of
			// 5,242,870 chars accepts a 10-char string but not an 11-char one, and the notice
			// itself is appended past the limit.
			if (data.length() + outputString.length() > MAX_DATA) {
				streamClosed = true;
				data.append(MessageTypeServices.ERROR_TOO_MUCH_DATA.getMessage());
			} else {
				data.append(outputString);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.system.spi.IOutputChannel#printPrompt(java.lang.String)
	 */
	@Override
	public void printPrompt(String prompt) {
		//Not required here
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.system.spi.IOutputChannel#println(java.lang.String)
	 */
	@Override
	public void println(String outputString) {
		print(outputString);
		// Skipped when print has just closed the stream, so no newline follows the notice; the
		// newline is not counted in the limit check.
		if (!streamClosed) {
			data.append("\n");
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.system.spi.IOutputChannel#error(java.lang.String)
	 */
	@Override
	public void error(String outputString) {
		data.append(outputString);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.system.spi.IOutputChannel#error(java.lang.String, java.lang.Exception)
	 */
	@Override
	public void error(String msg, Exception e) {
		error(msg);
		// The buffer and PrintStream are created once and reused; reset discards the previous
		// trace so only this exception's trace is appended.
		if (bos == null) {
			bos = new ByteArrayOutputStream();
			stream = new PrintStream(bos);
		}
		bos.reset();
		e.printStackTrace(stream);
		error(bos.toString());
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.system.spi.IOutputChannel#printInput(long, java.lang.String, java.lang.String)
	 */
	@Override
	public void printInput(long timestamp, String prompt, String outputString) {
		//Not required here
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.system.spi.IOutputChannel#close()
	 */
	@Override
	public void close() {
		//Not required here
	}

	/**
	 * @return the data
	 */
	public String getData() {
		return data.toString();
	}
	
	/**
	 * Starts a fresh buffer and reopens output for print and println; the stack-trace buffer is
	 * left as is.
	 */
	public void clear() {
		data = new StringBuilder();
		streamClosed = false;
		}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.system.spi.IOutputChannel#flush()
	 */
	@Override
	public void flush() {
		//no-op
	}

}
