/*
 * Labels memory session objects as "for memory store " followed by the label of the servlet
 * context that their _store object refers to.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.session.store.memory.MemorySession")
public class MemorySession implements IClassSpecificNameResolver  {

	public String resolve(IObject object) {
		String result = null;
		try {
			IObject _store =  (IObject) object.resolveValue("_store");
			
			// The label is built only when _store is present; without it the session label is
			// null.
			if (_store != null) {
				IObject _servletContext = (IObject) _store.resolveValue("_servletContext");
				result = "for memory store " + _servletContext.getClassSpecificName();
			}
			
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
		return result;
	}
}
