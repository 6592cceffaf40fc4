/*
 * Contract for a per-session backend that runs requests against one artifact and returns each
 * outcome as an OpResult. Session obtains it, acquires its lock, then calls init with the session
 * ID and artifact, followed by setCache. An IOException from init makes Session release the lock
 * and discard the adapter.
 */
package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session;

import com.ibm.java.diagnostics.core.cache.ICacheInstance;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Interface for adapting dtfj commands to be used remotely
 *
 */
public interface ISessionAdapter {

	public void init(String sessionID, File artifact) throws IOException;
	public String getCurrentContextID();
	public OpResult run(SessionRequest req);
	public OpResult cancel(SessionRequest req);
	public OpResult close();
	public OpResult getMemoryRanges(SessionRequest req);
	public OpResult getDebugExtensions(SessionRequest req);
	public OpResult getSource(String object);
	public OpResult getVMStructures(SessionRequest req);
	public OpResult getContextList(SessionRequest req);
	public OpResult getDTFJCommands(SessionRequest req);
	public OpResult getClasses(SessionRequest req);
	public void acquireAdapterLock();
	/**
	 * The timed form is what Session uses when handing back an existing adapter.
	 */
	public void acquireAdapterLock(long timeout, TimeUnit unit);
	public void releaseAdapterLock();
	
	public void setCache(ICacheInstance cache, String cacheID);
	
	public void setRequestLocale(Locale locale);
	
}
