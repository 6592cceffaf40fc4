/*
 * Implements the DTFJ ImageProcess interface for a process with no data: object and iterator
 * getters return null and numeric getters return zero, and none of the declared exceptions is ever
 * thrown.
 */
package com.ibm.java.diagnostics.idde.core.server.plugins.dtfj;

import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.DataUnavailable;
import com.ibm.dtfj.image.ImageModule;
import com.ibm.dtfj.image.ImageProcess;
import com.ibm.dtfj.image.ImageThread;

import java.util.Iterator;
import java.util.Properties;

public class EmptyImageProcess implements ImageProcess {

	@Override
	public String getCommandLine() throws DataUnavailable, CorruptDataException {
		return null;
	}

	@Override
	public ImageThread getCurrentThread() throws CorruptDataException {
		return null;
	}

	@Override
	public Properties getEnvironment() throws DataUnavailable,
			CorruptDataException {
		return null;
	}

	@Override
	public ImageModule getExecutable() throws DataUnavailable,
			CorruptDataException {
		return null;
	}

	@Override
	public String getID() throws DataUnavailable, CorruptDataException {
		return null;
	}

	@Override
	public Iterator<?> getLibraries() throws DataUnavailable,
			CorruptDataException {
		return null;
	}

	@Override
	public int getPointerSize() {
		// Zero is returned rather than a real pointer width, so code that sizes addresses from
		// this value must allow for zero.
		return 0;
	}

	@Override
	public Properties getProperties() {
		return null;
	}

	@Override
	public Iterator<?> getRuntimes() {
		return null;
	}

	@Override
	public String getSignalName() throws DataUnavailable, CorruptDataException {
		return null;
	}

	@Override
	public int getSignalNumber() throws DataUnavailable, CorruptDataException {
		// Returns zero instead of throwing DataUnavailable, so callers see a signal number of zero
		// with no exception even though no signal is known.
		return 0;
	}

	@Override
	public Iterator<?> getThreads() {
		return null;
	}
}
