/*
 * Names a cache object by the class-specific name of its cacheName field and its cacheSizeLimit
 * value, or null when the cache has no name object.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.cache.Cache")
public class WSCache implements IClassSpecificNameResolver{

	public WSCache() {
	}

	@Override
	public String resolve(IObject object) {
		String result = null;
		try{
			// The null check on cacheName comes first, so an unnamed cache gives null; for name c
			// and limit 100 the result is "c with size limit: 100".
			if(object.resolveValue("cacheName")!=null){ //$NON-NLS-1$
			result = ((IObject)object.resolveValue("cacheName")).getClassSpecificName() + " with size limit: " + String.valueOf((Integer)object.resolveValue("cacheSizeLimit")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}catch (SnapshotException e) {
			// A failed read leaves result null.
			MATHelper.raiseException(e);
		}
		return result;
	}
}
