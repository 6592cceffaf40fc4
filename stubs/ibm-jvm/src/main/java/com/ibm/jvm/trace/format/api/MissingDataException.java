/* Stand-in for the JVM's trace formatter API: only the members the project calls. */
package com.ibm.jvm.trace.format.api;

/**
 * Thrown by a thread's trace point iterator when a buffer of that thread is missing from the
 * sequence; the gap in bytes is kept.
 */
public class MissingDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final long missingBytes;

	public MissingDataException(long missingBytes) {
		super("missing trace data: " + missingBytes + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
		this.missingBytes = missingBytes;
	}

	public long getMissingBytes() {
		return missingBytes;
	}
}
