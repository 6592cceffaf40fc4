/*
 * Names a thread pool wrapper by the class of the pool it wraps in _threadPool and by that pool's
 * own class-specific name, so the text shows both the implementation type and the inner pool's
 * name.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.runtime.WSThreadPool")
public class WSThreadPool implements IClassSpecificNameResolver{

	public WSThreadPool() {
	}

	@Override
	public String resolve(IObject object) {
		String result = null;
		try{
			String implTechName = ((IObject)object.resolveValue("_threadPool")).getTechnicalName(); //$NON-NLS-1$
			// Keeps the text before the first '@' of the technical name, which in Memory
			// Analyzer's "class @ 0xaddress" form is the class part with its trailing space.
			String implType = implTechName.substring(0,implTechName.indexOf('@'));
			result = "type: " + implType + " for " + ((IObject)object.resolveValue("_threadPool")).getClassSpecificName(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}catch (SnapshotException e) {
			// On a read failure result stays null.
			MATHelper.raiseException(e);
		}
		return result;
	}
}
