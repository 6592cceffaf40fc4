/*
 * Ties the cache page to the cache with ID com.ibm.java.diagnostics.idde.core.cache.rest.call,
 * with defaults of enabled, uncompressed, encrypted and a maximum size of 50.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;

/**
 * Preference page for the command cache.
 */
public class CommandCachePreferencePage extends CachePreferencePage {

	private static long defaultMaxSize = 50;
	
	public CommandCachePreferencePage(){
		super("com.ibm.java.diagnostics.idde.core.cache.rest.call",
				MessageTypePrefs.PREFS_CACHE_COMMAND.getMessage());
	}
		
	@Override
	public long getDefaultMaxSize() {
		return defaultMaxSize;
	}
	
	@Override
	public boolean getDefaultEnablement() {
		return true;
	}

	@Override
	public boolean getDefaultCompression() {
		return false;
	}

	@Override
	public boolean getDefaultEncryption() {
		return true;
	}
}
