package com.ibm.java.diagnostics.core.cache;

public interface ICacheInstance {

	/**
	 * A maximum storage value that means no limit.
	 */
	public static final long UNLIMITED = -1;

	/**
	 * @return the unique ID of this cache
	 */
	public abstract String getId();

	/**
	 * Gets the maximum storage available for the instance ID.
	 * 
	 * @return the maximum storage for this instance
	 * 
	 * @see #UNLIMITED
	 */
	public abstract long getMaxStorage();

	/**
	 * Sets the maximum storage for the instance ID. 
	 * Use {@link #UNLIMITED} to disable the maximum storage limit
	 * 
	 * @param maxStorage the maximum amount of storage.
	 * 
	 * @see #UNLIMITED
	 */
	public abstract void setMaxStorage(long maxStorage);

	/**
	 * Get the current size of this cache
	 * @return the size
	 */
	public abstract long getSize();

	/**
	 * Empties the cache.
	 */
	public abstract void purge();

	/**
	 * Store the cache entry in a unique eTag within the relative path specified
	 * <p>If the eTag already exists, then it will over write the previous entry
	 * @param relativePath the relative path of the cache entry
	 * @param entry the entry to store
	 */
	public abstract void store(String relativePath, ICacheEntry entry);

	/**
	 * Load the cache entry.
	 * <p>Pass in an implementation of cache entry to read into
	 * @param relativePath the relative path of the cache entry
	 * @param entry the entry to read into
	 */
	public abstract void load(String relativePath, ICacheEntry entry);
	
	/**
	 * @param cacheEntryID the path of the entry relative to the cache location
	 */
	public abstract void deleteEntry(String cacheEntryID);
	
	/**
	 * Changes only how later entries are written; call updateCompression to convert the existing
	 * ones.
	 */
	public abstract void setCompressed(boolean value);

	public abstract boolean isCompressed();
	
	/**
	 * Changes only how later entries are written and read; call updateEncryption so the existing
	 * files match, or they cannot be read back.
	 */
	public abstract void setEncrypted(boolean value);
	
	public abstract boolean isEncrypted();

	public abstract void setEnabled(boolean value);

	public abstract boolean isEnabled();

	/**
	 * Update the compression of the current entries that exist.
	 * It will take the current state of the instance (not compressed vs compressed)
	 */
	public abstract void updateCompression();

	/**
	 * Update the encryption of the current entries that exist.
	 * It will take the current state of the instance (not encrypted vs encrypted)
	 */
	public abstract void updateEncryption();

}
