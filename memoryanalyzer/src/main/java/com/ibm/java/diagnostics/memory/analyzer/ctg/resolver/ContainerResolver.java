/*
 * Builds the Eclipse MAT label for each heap object of the @Subject class from two of its fields,
 * containerName and data.
 */
package com.ibm.java.diagnostics.memory.analyzer.ctg.resolver;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ctg.client.ChannelContainer")
public class ContainerResolver implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject containerObj) throws SnapshotException {
		StringBuffer containerName = new StringBuffer();
		IObject containerNameObj = (IObject) containerObj.resolveValue("containerName"); 
		containerName.append(containerNameObj.getClassSpecificName());
		// The data field's name goes in brackets after the container name, so the label is shaped
		// like NAME[DATA].
		containerName.append("[");
		IObject dataObj = (IObject) containerObj.resolveValue("data"); 
		containerName.append(dataObj.getClassSpecificName());
		containerName.append("]");

		return containerName.toString();
	}
}
