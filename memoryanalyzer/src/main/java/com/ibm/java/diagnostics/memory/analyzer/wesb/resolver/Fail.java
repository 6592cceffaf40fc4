/*
 * Labels a fail mediation object in Eclipse MAT by passing its loggingMetadata string field
 * through WESBUtils.processMetaData and prefixing the result with "name = ".
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.fail.FailMediation")
public class Fail implements IClassSpecificNameResolver
{
	@Override
	public String resolve(IObject objectToResolve) {
		try {
			// The null and empty checks apply to the value processMetaData returns, not to the raw
			// field. A SnapshotException yields an empty label.
			String name = WESBUtils.processMetaData(MATHelper.resolveValueString(objectToResolve,"loggingMetadata"));
			return ((name == null) || name.equals("")) ? "" : "name = " + name ;
		} catch (SnapshotException e) {
			 return "";
		}	 
	}
}
