/*
 * Labels a fan-in mediation object in Eclipse MAT with its aggregationID field, shown as
 * "aggregationID = " plus the value.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.fan.FanInMediation")
public class FanIn implements IClassSpecificNameResolver
{
	@Override
	public String resolve(IObject objectToResolve) {
		try {
			String id = MATHelper.resolveValueString(objectToResolve,"aggregationID");
			// A null or empty ID, or a SnapshotException while reading it, gives an empty label.
			return ((id == null) || id.equals("")) ? "" : "aggregationID = " + id ;
		} catch (SnapshotException e) {
			 return "";
		}	 
	}
}
