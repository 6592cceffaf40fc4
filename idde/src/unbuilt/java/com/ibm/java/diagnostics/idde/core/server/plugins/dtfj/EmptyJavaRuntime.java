/*
 * Implements the DTFJ JavaRuntime interface for a runtime with no data. Version strings,
 * iterators, objects and properties come back null, and isJITEnabled returns false. Only the two
 * start-time getters throw DataUnavailable. Code that walks a runtime through this type must
 * null-check each iterator and result rather than expect empty collections.
 */
package com.ibm.java.diagnostics.idde.core.server.plugins.dtfj;

import com.ibm.dtfj.image.CorruptDataException;
import com.ibm.dtfj.image.DataUnavailable;
import com.ibm.dtfj.image.ImagePointer;
import com.ibm.dtfj.image.MemoryAccessException;
import com.ibm.dtfj.java.JavaClass;
import com.ibm.dtfj.java.JavaObject;
import com.ibm.dtfj.java.JavaRuntime;
import com.ibm.dtfj.java.JavaVMInitArgs;

import java.util.Iterator;
import java.util.Properties;

public class EmptyJavaRuntime implements JavaRuntime {

	@Override
	public String getFullVersion() throws CorruptDataException {
		return null;
	}

	@Override
	public String getVersion() throws CorruptDataException {
		return null;
	}

	@Override
	public Iterator<?> getCompiledMethods() {
		return null;
	}

	@Override
	public Iterator<?> getHeapRoots() {
		// Heap roots, heaps, class loaders, monitors and threads all return null in the same way,
		// so traversals over this runtime must test for null before iterating.
		return null;
	}

	@Override
	public Iterator<?> getHeaps() {
		return null;
	}

	@Override
	public Properties getJITProperties() throws DataUnavailable,
			CorruptDataException {
		return null;
	}

	@Override
	public Iterator<?> getJavaClassLoaders() {
		return null;
	}

	@Override
	public ImagePointer getJavaVM() throws CorruptDataException {
		return null;
	}

	@Override
	public JavaVMInitArgs getJavaVMInitArgs() throws DataUnavailable,
			CorruptDataException {
		return null;
	}

	@Override
	public Iterator<?> getMemoryCategories() throws DataUnavailable {
		return null;
	}

	@Override
	public Iterator<?> getMemorySections(boolean includeDetails)
			throws DataUnavailable {
		return null;
	}

	@Override
	public Iterator<?> getMonitors() {
		return null;
	}

	@Override
	public JavaObject getObjectAtAddress(ImagePointer address)
			throws CorruptDataException, IllegalArgumentException,
			MemoryAccessException, DataUnavailable {
		// Returns null for any address without examining it, so the declared
		// IllegalArgumentException and MemoryAccessException never arise here.
		return null;
	}

	@Override
	public Iterator<?> getThreads() {
		return null;
	}

	@Override
	public Object getTraceBuffer(String bufferName, boolean clear)
			throws CorruptDataException {
		return null;
	}

	@Override
	public boolean isJITEnabled() throws DataUnavailable, CorruptDataException {
		// Returns false rather than throwing DataUnavailable, so callers read this runtime as
		// having the JIT switched off.
		return false;
	}

	@Override
	public JavaObject getNestedPackedArrayObject(JavaClass arrayClass,
			ImagePointer baseAddress, int index) throws CorruptDataException,
			DataUnavailable {
		return null;
	}

	@Override
	public JavaObject getNestedPackedObject(JavaClass clazz,
			ImagePointer address) throws CorruptDataException,
			DataUnavailable {
		return null;
	}

	@Override
	public long getStartTime() throws DataUnavailable, CorruptDataException {
		// Both start-time getters throw instead of returning zero, unlike the other numeric
		// getters in these types.
		throw new DataUnavailable();
	}

	@Override
	public long getStartTimeNanos() throws DataUnavailable,
			CorruptDataException {
		throw new DataUnavailable();
	}
}
