/*
 * Labels memory session contexts with the string form of a MemoryStoreInformation summary. The
 * static builder fills that summary from the context path and the session map, and resolve only
 * turns the result into text.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.MemoryStoreInformation;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.webcontainer.httpsession.MemorySessionContext")
public class MemorySessionContext implements IClassSpecificNameResolver {

	public String resolve(IObject object) {
		String result = null;
		MemoryStoreInformation info;
		try {
			info = getMemoryStoreInformation(object);
			result = info.toString();
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
			
		return result;
	}

	/**
	 * Builds a fresh summary on each call. ServletContext gets the string of
	 * mServletContext.contextPath, and the session map is parsed only when mSessions is present. A
	 * SnapshotException goes to the caller.
	 */
	public static MemoryStoreInformation getMemoryStoreInformation( IObject memoryStore) throws SnapshotException {
		
		MemoryStoreInformation result = new MemoryStoreInformation();
				
		result.ServletContext = MATHelper.getStringObjectValue( (IObject) memoryStore.resolveValue("mServletContext.contextPath"));
		
		IObject sessions = (IObject) memoryStore.resolveValue("mSessions");
		// With no mSessions, the summary keeps whatever session data a new MemoryStoreInformation
		// starts with.
		if (sessions != null) {
			result.parseSessionSimpleHashMap(sessions );	 
		}
		return result;
		
	}
}
