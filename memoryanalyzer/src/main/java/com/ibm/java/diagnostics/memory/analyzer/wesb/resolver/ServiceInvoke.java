/*
 * Labels service invoke mediation objects with up to three parts, each added only when non-empty.
 * The parts are the name taken from processed loggingMetadata, the referenceName field and the
 * operationName field. The parts are joined in that fixed order. A snapshot read failure discards
 * everything and returns an empty label.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.serviceinvoke.ServiceInvokeMediation") 
public class ServiceInvoke implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject object) {
		try{
			// get object fields
			String name = WESBUtils.processMetaData(MATHelper.resolveValueString(object,"loggingMetadata"));
			// The reference and operation are read raw, without the metadata processing applied to
			// the name.
			String reference = MATHelper.resolveValueString(object,"referenceName");
			String operation = MATHelper.resolveValueString(object,"operationName");
				
			// generate resolved string
			if (name == null || name.equals("")) {
				name = "";
			} else {
				// Every part except the last carries a trailing space, so the parts can be
				// concatenated directly.
				name = "name = " + name + " ";
			}
			
			if (reference == null || reference.equals("")) {
				reference = "";
			} else {
				// With name "N", reference "R" and operation "op", the final label is "name = N
				// reference = R operation = op".
				reference = "reference = " + reference + " ";
			}
			
			if (operation == null || operation.equals("")) {
				operation = "";
			} else {
				// When the operation is missing, the label ends with the reference part's trailing
				// space.
				operation = "operation = " + operation;
			}
			
			// return resolved string
			return name + reference + operation;
			
		} catch (SnapshotException e) {
			return "";
		} 
	}		  
}
