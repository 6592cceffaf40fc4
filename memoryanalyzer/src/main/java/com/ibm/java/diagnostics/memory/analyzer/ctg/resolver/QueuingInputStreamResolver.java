/*
 * Labels each heap object of the @Subject class in Eclipse MAT with the display name of its buffer
 * field.
 */
package com.ibm.java.diagnostics.memory.analyzer.ctg.resolver;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ctg.server.isc.QueueingInputStream")
public class QueuingInputStreamResolver implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject queuingInputStreamObj) throws SnapshotException {
		StringBuffer streamName = new StringBuffer();
		// The buffer's own label is wrapped in a fixed prefix and brackets, which gives
		// QueuingInputStream[BUFFER].
		streamName.append("QueuingInputStream[");
		IObject bufferObj = (IObject) queuingInputStreamObj.resolveValue("buffer"); 
		streamName.append(bufferObj.getClassSpecificName());
		streamName.append("]");

		return streamName.toString();
	}
}
