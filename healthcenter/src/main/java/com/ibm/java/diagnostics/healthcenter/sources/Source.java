/*
 * A named data feed backed by files. Listeners registered with addSourceListener are told when it
 * changes, and dataAvailable reports how much data it holds.
 */
package com.ibm.java.diagnostics.healthcenter.sources;
import java.io.InputStream;

public interface Source {

	public void addSourceListener(SourceListener listener);

	public void shutdown();

	public InputStream getBackingStream();

	public void swapBackingFiles();

	public String getName();

	public void deleteBackingFile();

	public void removeSourceListener(SourceListener listener);

	public long dataAvailable();
}
