/*
 * Labels inbound virtual connections as "remote > local". Each address label comes from the
 * registry resolver for the addrRemote and addrLocal fields of the connection descriptor.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;

@Subject("com.ibm.ws.channel.framework.impl.InboundVirtualConnectionImpl")
public class InboundVirtualConnectionImpl implements IClassSpecificNameResolver  {

	public String resolve(IObject object) {
		String result = null;

		try {
			// Addresses are read only when connDesc is set, as they are fields of the
			// connection descriptor; otherwise null is returned.
			IObject connDesc = MATHelper.resolveIObject(object, "connDesc");
			if (connDesc != null) {
				IObject addrRemote = MATHelper.resolveIObject(connDesc, "addrRemote");
				if (addrRemote != null) {
					// Without addrRemote, result keeps its null value at this point.
					result = ClassSpecificNameResolverRegistry.resolve(addrRemote);
				}

				IObject addrLocal = MATHelper.resolveIObject(connDesc, "addrLocal");
				if (addrLocal != null) {
					// Appended to whatever the remote step left, so a missing addrRemote yields
					// "null > " followed by the local address label. A missing addrLocal leaves
					// just the remote label.
					result = result + " > " + ClassSpecificNameResolverRegistry.resolve(addrLocal);
				}
			}
			return result;
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}

		// Reached only when a SnapshotException was caught and raiseException returned.
		return null;
	}
}
