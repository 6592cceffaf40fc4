/*
 * Implements the DTFJ ImageAddressSpace interface for an address space with no content: every
 * method returns null, including getPointer for any address passed in.
 */
package com.ibm.java.diagnostics.idde.core.server.plugins.dtfj;

import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.DataUnavailable;
import com.ibm.dtfj.image.ImageAddressSpace;
import com.ibm.dtfj.image.ImagePointer;
import com.ibm.dtfj.image.ImageProcess;

import java.util.Iterator;
import java.util.Properties;

public class EmptyImageAddressSpace implements ImageAddressSpace {

	@Override
	public ImageProcess getCurrentProcess() {
		return null;
	}

	@Override
	public String getID() throws DataUnavailable, CorruptDataException {
		return null;
	}

	@Override
	public Iterator<?> getImageSections() {
		// Iterators come back as null rather than empty, so callers must null-check before
		// iterating sections or processes.
		return null;
	}

	@Override
	public ImagePointer getPointer(long address) {
		return null;
	}

	@Override
	public Iterator<?> getProcesses() {
		return null;
	}

	@Override
	public Properties getProperties() {
		return null;
	}
}
