/*
 * Labels session memory stores with the string form of a MemoryStoreInformation summary. The
 * summary holds the servlet context label and the parsed _sessions map, and resolve builds it
 * through the static builder before returning its text.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.MemoryStoreInformation;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.session.store.memory.MemoryStore")
public class MemoryStore implements IClassSpecificNameResolver  {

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
	 * Returns a summary left as newly constructed when _servletContext is absent; otherwise the
	 * context label and the session map are both filled.
	 */
	public static MemoryStoreInformation getMemoryStoreInformation(IObject memoryStore) throws SnapshotException {

		MemoryStoreInformation result = new MemoryStoreInformation();
		
		IObject servletContextObj = (IObject) memoryStore.resolveValue("_servletContext");
		
		if (servletContextObj != null) {
			// Sessions are read only once a servlet context exists, and they are passed on as
			// read.
			IObject sessions = (IObject) memoryStore.resolveValue("_sessions");
	
			result.ServletContext = servletContextObj.getClassSpecificName();
				
			result.parseSessionSimpleHashMap( sessions);	 	 
		}
		return result;
	} 
}
