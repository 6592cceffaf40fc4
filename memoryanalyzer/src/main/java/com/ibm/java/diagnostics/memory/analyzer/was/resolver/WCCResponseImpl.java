/*
 * Names a web container response wrapper by handing the response object in its response field to
 * the name resolver registered for that object's class, so the text is whatever that resolver
 * produces.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;

/**
 * Resolves a WCCResponseImpl by the name of the response it contains.
 */

@Subject("com.ibm.ws.webcontainer.channel.WCCResponseImpl")
public class WCCResponseImpl implements IClassSpecificNameResolver{

	public WCCResponseImpl() {
	}

	@Override
	public String resolve(IObject object) {
		String result = null;
		try{
			IObject response = MATHelper.resolveIObject(object, "response"); //$NON-NLS-1$
			if (response != null) {
				// With no response object the result stays null.
				result = ClassSpecificNameResolverRegistry.resolve(response);
			}
		}catch (SnapshotException e) {
			// On a read failure result is still null when returned, unless raiseException does not
			// return.
			MATHelper.raiseException(e);
		}
		return result;
	}
}
