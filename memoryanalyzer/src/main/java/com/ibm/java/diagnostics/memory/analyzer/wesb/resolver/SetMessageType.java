/*
 * Labels set message type mediation objects from their loggingMetadata field after passing it
 * through WESBUtils.processMetaData. The label has the form "name = …" with a trailing space, or
 * is empty when the processed value is null or empty or the snapshot read fails.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.setmessagetype.SetMessageTypeMediation") 
public class SetMessageType implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject object) {
		try{
			String name = WESBUtils.processMetaData(MATHelper.resolveValueString(object,"loggingMetadata"));
				
			// The emptiness check applies to the processed metadata, not to the raw field.
			if (name == null || name.equals("")) {
				return "";
			} else {
				return "name = " + name + " ";
			}
		
		} catch (SnapshotException e) {
			return "";
		} 
	}		
	
}
