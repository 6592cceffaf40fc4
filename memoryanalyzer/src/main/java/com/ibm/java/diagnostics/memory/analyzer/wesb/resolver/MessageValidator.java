/*
 * Labels a message validator mediation object in Eclipse MAT from two parts, each dropped when
 * null or empty: the loggingMetadata field after WESBUtils.processMetaData, and the root field.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.validator.MessageValidatorMediation")
public class MessageValidator implements IClassSpecificNameResolver
{
	@Override
	public String resolve(IObject objectToResolve) {
		try {
			String name = WESBUtils.processMetaData(MATHelper.resolveValueString(objectToResolve,"loggingMetadata"));
			String root = MATHelper.resolveValueString(objectToResolve,"root");
			// The name part keeps a trailing space. So name "V1" with root "r" gives "name = V1
			// root = r", and without a root the label ends in a space.
			name = ((name == null) || name.equals("")) ? "" : "name = " + name + " " ;		
			root = ((root == null) || root.equals("")) ? "" : "root = " + root ;
			return name + root;
		} catch (SnapshotException e) {
			 return "";
		}	 
	}
}
