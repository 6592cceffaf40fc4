/*
 * Labels a fan-out mediation object in Eclipse MAT from its aggregationID and mode fields,
 * dropping either part when it is null or empty.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.fan.FanOutMediation")
public class FanOut implements IClassSpecificNameResolver
{
	@Override
	public String resolve(IObject objectToResolve) {
		try {
			String id = MATHelper.resolveValueString(objectToResolve,"aggregationID");
			String mode = MATHelper.resolveValueString(objectToResolve,"mode");
			// The ID part keeps a trailing space. So ID "A1" with mode "m" gives "aggregationID =
			// A1 mode = m", and an empty mode leaves "aggregationID = A1 " with the space at the
			// end.
			id = ((id == null) || id.equals("")) ? ""   : "aggregationID = " + id + " " ;
			mode = ((mode == null) || mode.equals("")) ? ""   : "mode = " + mode ;
			return id + mode;
		} catch (SnapshotException e) {
			 return "";
		}	 
	}
}
