/*
 * Labels an event emitter mediation object in Eclipse MAT from its mediationDisplayName field,
 * shown as "name = " plus the value.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.event.EventEmitterMediation")
public class EventEmitter implements IClassSpecificNameResolver
{
	@Override
	public String resolve(IObject objectToResolve) {
		try {
			String name = MATHelper.resolveValueString(objectToResolve,"mediationDisplayName");
			// A null or empty display name yields an empty label, and a SnapshotException during
			// the read does the same.
			return ((name == null) || name.equals("")) ? "" : "name = " + name ;
		} catch (SnapshotException e) {
			 return "";
		}	 
	}
}
