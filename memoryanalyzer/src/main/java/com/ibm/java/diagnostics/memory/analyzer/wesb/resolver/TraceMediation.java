/*
 * Labels trace mediation objects with their mediationInstanceName field, prefixed by "name = ". A
 * null or empty value, or a snapshot read failure, leaves the label empty.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.trace.TraceMediation") 
public class TraceMediation implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject object) {
		try{
			String name = MATHelper.resolveValueString(object,"mediationInstanceName");
				
			// An instance name "trace1" becomes "name = trace1". An empty string is treated the
			// same as a missing field.
			if (name == null || name.equals("")) {
				return "";
			} else {
				return "name = " + name;
			}
		
		} catch (SnapshotException e) {
			return "";
		} 
	}		
	
}
