/*
 * Labels component pool objects with the element count of the stack held in their mComponentsStack
 * field. The count is read as an Integer through MATHelper. The label is empty when no count is
 * obtained or the snapshot read fails.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.scax.mediation.component.SIBXMediationFlowComponentPool") 
public class SIBXMediationFlowComponentPool implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject object) {
		try{
			// get component count
			Integer size = MATHelper.resolveValueInt(MATHelper.resolveIObject(object,"mComponentsStack"),"elementCount");
				
			// return resolved string
			if (size == null) {
				return "";
			} else {
				// A stack holding 4 entries yields "pool size = 4". Unlike the string fields
				// checked elsewhere, a count of zero still produces a label.
				return "pool size = " + size;
			}
		
		} catch (SnapshotException e) {
			return "";
		} 
	}		
}
