/*
 * Labels SOAP header setter mediation objects from their loggingMetadata field. The raw string is
 * passed through WESBUtils.processMetaData, and its result is shown as "name = …". An empty result
 * or a failed read gives an empty label.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.headersetter.SOAPHeaderSetterMediation") 
public class SOAPHeaderSetter implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject object) {
		try{
			// The null and empty checks below apply to what processMetaData returns, not to the
			// raw field value.
			String name = WESBUtils.processMetaData(MATHelper.resolveValueString(object,"loggingMetadata"));

			if (name == null || name.equals("")) {
				return "";
			} else {
				// The result keeps a trailing space, for example "name = X ".
				return "name = " + name + " ";
			}

		} catch (SnapshotException e) {
			return "";
		} 
	}		  
}
