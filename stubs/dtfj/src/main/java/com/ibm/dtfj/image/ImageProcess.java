/* Stand-in for the DTFJ API (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.image;

import java.util.Iterator;

public interface ImageProcess {
	String getID() throws DataUnavailable, CorruptDataException;

	String getCommandLine() throws DataUnavailable, CorruptDataException;

	ImageThread getCurrentThread() throws CorruptDataException;

	int getSignalNumber() throws DataUnavailable, CorruptDataException;

	String getSignalName() throws DataUnavailable, CorruptDataException;

	Iterator<?> getThreads();

	/**
	 * Throws DataUnavailable unless overridden; DTFJ returns the environment variables of the
	 * process.
	 */
	default java.util.Properties getEnvironment() throws DataUnavailable, CorruptDataException {
		throw new DataUnavailable("no environment in this dump");
	}

	default ImageModule getExecutable() throws DataUnavailable, CorruptDataException {
		throw new DataUnavailable("no executable in this dump");
	}

	Iterator<?> getRuntimes();
}
