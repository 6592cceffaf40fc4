/*
 * Builds a display name for a java.net.InetSocketAddress heap object as address then port, taking
 * the addr field's own resolved name, or the hostname field when that yields nothing.
 */
package com.ibm.java.diagnostics.memory.analyzer.jse.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("java.net.InetSocketAddress")
public class InetSocketAddress implements IClassSpecificNameResolver {

	public String resolve(IObject object) throws SnapshotException {
		StringBuilder sb = new StringBuilder();
		IObject addr = MATHelper.resolveValueIObject(object, "addr");
		if (addr != null){
			String addrStr = addr.getClassSpecificName();
			if (addrStr != null){
				sb.append(addrStr);			
			}
		}
		// The hostname is only a fallback and is skipped whenever addr gave a non-empty name.
		if (sb.length()== 0){
			String hostname = MATHelper.resolveValueString(object, "hostname");
			if (hostname != null){
				sb.append(hostname);
			}
		}
		Integer port = MATHelper.resolveValueInt(object, "port");
		if (port != null){
			if (sb.length() > 0){
				sb.append(':');
			}
			sb.append(port);
		}
		// A port alone gives, say, "80", and no parts at all give null rather than an empty
		// string.
		return (sb.length() > 0) ? sb.toString() : null;		
	}

}
