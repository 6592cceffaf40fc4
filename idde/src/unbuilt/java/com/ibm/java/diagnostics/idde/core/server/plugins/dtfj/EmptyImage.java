/*
 * Implements the DTFJ Image interface for an image that holds no data. Each getter returns null or
 * zero. The exception is getCreationTimeNanos, which throws DataUnavailable. close has nothing to
 * release.
 */
package com.ibm.java.diagnostics.idde.core.server.plugins.dtfj;

import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.DataUnavailable;
import com.ibm.dtfj.image.Image;

import java.net.URI;
import java.util.Iterator;
import java.util.Properties;

public class EmptyImage implements Image {

	@Override
	public void close() {
	}

	@Override
	public Iterator<?> getAddressSpaces() {
		// Callers get null rather than an empty iterator, so they must null-check before looping
		// over address spaces.
		return null;
	}

	@Override
	public long getCreationTime() throws DataUnavailable {
		// Returns zero without throwing, so callers cannot tell this apart from a real creation
		// time of zero; only getCreationTimeNanos reports absence by throwing.
		return 0;
	}

	@Override
	public String getHostName() throws DataUnavailable, CorruptDataException {
		return null;
	}

	@Override
	public Iterator<?> getIPAddresses() throws DataUnavailable {
		return null;
	}

	@Override
	public long getInstalledMemory() throws DataUnavailable {
		return 0;
	}

	@Override
	public int getProcessorCount() throws DataUnavailable {
		return 0;
	}

	@Override
	public String getProcessorSubType() throws DataUnavailable,
			CorruptDataException {
		return null;
	}

	@Override
	public String getProcessorType() throws DataUnavailable,
			CorruptDataException {
		return null;
	}

	@Override
	public Properties getProperties() {
		return null;
	}

	@Override
	public URI getSource() {
		return null;
	}

	@Override
	public String getSystemSubType() throws DataUnavailable,
			CorruptDataException {
		return null;
	}

	@Override
	public String getSystemType() throws DataUnavailable, CorruptDataException {
		return null;
	}

	@Override
	public long getCreationTimeNanos() throws DataUnavailable,
			CorruptDataException {
		throw new DataUnavailable();
	}
}
