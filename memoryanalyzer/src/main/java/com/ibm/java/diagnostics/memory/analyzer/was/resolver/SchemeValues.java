/*
 * Labels HTTP scheme value objects with the string held in their name field.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.wsspi.http.channel.values.SchemeValues")
public class SchemeValues implements IClassSpecificNameResolver  {

	public String resolve(IObject object) {
		
		try {
			return MATHelper.resolveValueString(object, "name");
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}

		// Reached only when a SnapshotException was caught and raiseException returned, leaving
		// the label null.
		return null;
	}
}
