/*
 * Stands in as an ICacheInstance when no cache root is configured and keeps only its id. Storing
 * does nothing, loading leaves the entry untouched, and setters are ignored. The size is always 0,
 * storage is UNLIMITED, and enabled, compressed and encrypted always report false.
 */
package com.ibm.java.diagnostics.core.cache;

public class DisabledCacheInstance implements ICacheInstance {

    private final String id;
    
    /**
     * Create an instance
     * 
     * @param id
     *            the unique ID of the cache
     */
    public DisabledCacheInstance(final String id) {
    	this.id = id;
    }
    
    
    public String getId() {
        return id;
    }

	@Override
	public long getMaxStorage() {
		return UNLIMITED;
	}

	@Override
	public void setMaxStorage(long maxStorage) {
	}

	public long getSize() {
		return 0;
	}

	@Override
	public void purge() {
	}
	
	/**
	 * Not declared in ICacheInstance; it takes no arguments and does nothing.
	 */
	public void load() {
	}


	@Override
	public void store(String relativePath, ICacheEntry entry) {

	}

	/**
	 * The entry is never read into, so the caller's object keeps whatever state it had.
	 */
	@Override
	public void load(String relativePath, ICacheEntry entry) {
	}


	public void setCompressed(boolean value){
	}
	
	@Override
	public boolean isCompressed(){
		return false;
	}

	@Override
	public void setEnabled(boolean value){
	}

	@Override
	public boolean isEnabled(){
		return false;
	}
	
	@Override
	public void updateCompression() {
	}

	@Override
	public void setEncrypted(boolean value) {
	}

	@Override
	public boolean isEncrypted(){
		return false;
	}

	@Override
	public void updateEncryption() {
		//Do nothing
	}

	@Override
	public void deleteEntry(String relativePath) {
		//Do nothing
	}
}
