/*
 * Gives each heap object of the @Subject class an Eclipse MAT label built from its hostname and
 * port fields.
 */
package com.ibm.java.diagnostics.memory.analyzer.ctg.resolver;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ctg.server.isc.Connection")
public class IpicConnectionResolver implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject connectionObj) throws SnapshotException {
		StringBuffer connectionName = new StringBuffer();
		connectionName.append("Connection@");
		IObject hostnameObj = (IObject) connectionObj.resolveValue("hostname"); 
		connectionName.append(hostnameObj.getClassSpecificName());
		connectionName.append(":");
		// The port value is not cast to IObject. Its toString result is appended directly, so the
		// label reads like Connection@HOST:1234.
		Object portObj = connectionObj.resolveValue("port");
		connectionName.append(portObj.toString());
		
		return connectionName.toString();
	}
}
