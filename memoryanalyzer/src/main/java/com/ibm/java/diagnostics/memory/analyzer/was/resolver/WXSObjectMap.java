/*
 * Names an object map by the name of the base map it holds, handing that object to whatever
 * resolver the registry has for its class, so this resolver adds no text of its own.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;

@Subject("com.ibm.ws.objectgrid.ObjectMapImpl")
public class WXSObjectMap implements IClassSpecificNameResolver{

	public WXSObjectMap() {
	}

	@Override
	public String resolve(IObject object) {
		try{
			Object baseMap = object.resolveValue("baseMap"); //$NON-NLS-1$
			// The instanceof test skips a baseMap value that is not an object, such as a primitive
			// field, which then gives null.
			if(baseMap != null && baseMap instanceof IObject){
				return ClassSpecificNameResolverRegistry.resolve((IObject)baseMap);
			}
		}catch (SnapshotException e) {
			// A failed read falls through to return null.
			MATHelper.raiseException(e);
		}
		return null;
	}
}
