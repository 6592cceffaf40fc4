/*
 * Labels inbound HTTP link objects by delegating to the registry resolver for the object in their
 * vc field.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;

@Subject("com.ibm.ws.http.channel.inbound.impl.HttpInboundLink")
public class HttpInboundLink implements IClassSpecificNameResolver  {

	public String resolve(IObject object) {
		
		String result = null;

		try {
			IObject vc = MATHelper.resolveIObject(object, "vc");
			if (vc != null) {
				// The link's label is just the connection's label; with no vc, or after a
				// SnapshotException, it stays null.
				result = ClassSpecificNameResolverRegistry.resolve(vc);
			}
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}

		return result;
	}
}
