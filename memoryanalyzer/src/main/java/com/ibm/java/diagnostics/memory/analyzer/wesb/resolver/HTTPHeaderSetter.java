/*
 * Labels an HTTP header setter mediation object in Eclipse MAT. Its loggingMetadata string goes
 * through WESBUtils.processMetaData, and the outcome is shown after "name = ".
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.headersetter.http.HTTPHeaderSetterMediation")
public class HTTPHeaderSetter implements IClassSpecificNameResolver
{
	@Override
	public String resolve(IObject objectToResolve) {
		try {
			// The null and empty checks on the next line apply to the processed value. A
			// SnapshotException raised here yields an empty label.
			String name = WESBUtils.processMetaData(MATHelper.resolveValueString(objectToResolve,"loggingMetadata"));			
			return ((name == null) || name.equals("")) ? "" : "name = " + name ;
		} catch (SnapshotException e) {
			 return "";
		}	 
	}
}
