/*
 * Labels HTTP response messages with the registry label of the object in their myStatusCode field.
 * This gives a response its status code as that object's resolver renders it.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subjects;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;

/**
 * Both package spellings map to this one resolver, so dumps using either class name get the same
 * label.
 */
@Subjects({ "com.ibm.ws.http.channel.impl.HttpResponseMessageImpl", "com.ibm.ws.http.channel.internal.HttpResponseMessageImpl" })
public class HttpResponseMessageImpl implements IClassSpecificNameResolver  {

	public String resolve(IObject object) {
		
		String result = null;

		try {
			IObject myStatusCode = MATHelper.resolveIObject(object, "myStatusCode");
			if (myStatusCode != null) {
				// Left null when there is no status code object or when the lookup throws a
				// SnapshotException.
				result = ClassSpecificNameResolverRegistry.resolve(myStatusCode);
			}
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}

		return result;
	}
}
