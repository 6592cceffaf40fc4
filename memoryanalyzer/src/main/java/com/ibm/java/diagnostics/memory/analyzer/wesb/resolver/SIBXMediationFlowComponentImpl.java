/*
 * Labels mediation flow component objects by following their sibxMFCKey reference and reading the
 * module and component names from that key object. Each name contributes a "label = value" part
 * only when it is non-empty, and the two parts are concatenated. A snapshot read failure gives an
 * empty label.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.scax.mediation.component.SIBXMediationFlowComponentImpl") 
public class SIBXMediationFlowComponentImpl implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject object) {
		try{
			// get module and component names from the component key
			String module = MATHelper.resolveValueString(MATHelper.resolveIObject(object,"sibxMFCKey"),"moduleName");
			// Both names are read from the same object that sibxMFCKey refers to.
			String component = MATHelper.resolveValueString(MATHelper.resolveIObject(object,"sibxMFCKey"),"componentName");
				
			// generate resolved string
			if (module == null || module.equals("")) {
				module = "";
			} else {
				// The trailing space separates the module part from the component part. Module
				// "M1" with component "C1" gives "module = M1 component = C1". A missing component
				// leaves "module = M1 " with the space still attached.
				module = "module = " + module + " ";
			}
			
			if (component == null || component.equals("")) {
				component = "";
			} else {
				component = "component = " + component;
			}
			
			// return resolved string
			return module + component;
		
		} catch (SnapshotException e) {
			return "";
		} 
	}		
}
