/*
 * Labels a message logger mediation object in Eclipse MAT with its mediationInstanceName field,
 * prefixed by "name = ".
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.logger.MessageLoggerMediation")
public class MessageLogger implements IClassSpecificNameResolver
{
	@Override
	public String resolve(IObject objectToResolve) {
		try {
			String name = MATHelper.resolveValueString(objectToResolve,"mediationInstanceName");
			// When the instance name is null or empty, or reading it throws a SnapshotException,
			// the label is an empty string.
			return ((name == null) || name.equals("")) ? "" : "name = " + name ;
		} catch (SnapshotException e) {
			 return "";
		}	 
	}
}
