package com.ibm.java.diagnostics.core.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface to a cache entry
 */
public interface ICacheEntry {

	/**
	 * Read the cache entry.
	 * @param stream {@link InputStream} to read
	 * @throws IOException if the cache entry cannot be read
	 */
	public void read(InputStream stream) throws IOException;

	/**
	 * Write the cache entry.
	 * @param stream {@link OutputStream} to write into
	 * @throws IOException if the cache entry cannot be written into
	 */
	public void write(OutputStream stream) throws IOException;

	/**
	 * Get the unique eTag. This allows only one instance of this entry in this namespace and key
	 * @return the unique eTag for this entry
	 */
	public String getETag();

	/**
	 * Dispose of the entry.
	 */
	public void dispose();

	/**
	 * Get the type of cache entry.
	 * @return the type of this cache entry
	 */
	public String getType();

}
