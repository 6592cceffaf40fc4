/*
 * Shows an object of the Subject class in Memory Analyzer by the string held in its name field,
 * with no other formatting.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.wsspi.http.channel.values.VersionValues")
public class VersionValues implements IClassSpecificNameResolver{

	public VersionValues() {
	}

	@Override
	public String resolve(IObject object) {
		try {
			return MATHelper.resolveValueString(object, "name"); //$NON-NLS-1$
		} catch (SnapshotException e) {
			// On a snapshot read failure the error goes to raiseException and null is returned.
			MATHelper.raiseException(e);
		}
		return null;
	}
}
