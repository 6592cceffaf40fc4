/*
 * Labels each heap object of the @Subject class in Eclipse MAT with the display name of its
 * channelName field.
 */
package com.ibm.java.diagnostics.memory.analyzer.ctg.resolver;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ctg.client.Channel")
public class ChannelResolver implements IClassSpecificNameResolver {

	@Override
	public String resolve(IObject channelObj) throws SnapshotException {
		IObject channelNameObj = (IObject) channelObj.resolveValue("channelName"); 
		// The field's own resolver supplies the text, which is returned unchanged.
		String channelName = channelNameObj.getClassSpecificName();

		return channelName;
	}
}
