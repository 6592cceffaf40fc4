/*
 * Builds the Eclipse MAT label for a BO mapper mediation object from its displayName, mappingRoot
 * and mappingFile fields, skipping any that are null or empty.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.sibx.mediation.primitives.bomapper.BOMapperMediation")
public class BOMapper implements IClassSpecificNameResolver
{
	@Override
	public String resolve(IObject objectToResolve) {
		try {
			String name = MATHelper.resolveValueString(objectToResolve,"displayName");
			String root = MATHelper.resolveValueString(objectToResolve,"mappingRoot");
			String file = MATHelper.resolveValueString(objectToResolve,"mappingFile");
			// Each kept part except the last carries a trailing space. So name "M1", an empty root
			// and file "f.map" give "name = M1 file = f.map".
			name = ((name == null) || name.equals("")) ? "" : "name = " + name + " " ;
			root = ((root == null) || root.equals("")) ? "" : "root = " + root + " " ;
			file = ((file == null) || file.equals("")) ? "" : "file = " + file ;
			return name + root + file;
		} catch (SnapshotException e) {
			 return "";
		}	 
	}
}
