/*
 * Labels mediation flow objects in a heap snapshot with the value of their moduleName field, read
 * through MATHelper. The label is empty when the field is null or the read fails.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.scax.mediation.engine.SIBXMediationFlow") 
public class SIBXMediationFlow implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject object) {
		try{
			String module = MATHelper.resolveValueString(object, "moduleName");
				
			// Only null is replaced here. An empty module name is returned as it is, which is also
			// an empty label.
			if (module == null) {
				return "";
			} else {
				return module;
			}
		
		} catch (SnapshotException e) {
			return "";
		} 
	}		
}
