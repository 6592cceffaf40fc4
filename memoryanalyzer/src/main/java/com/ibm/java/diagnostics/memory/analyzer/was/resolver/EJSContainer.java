/*
 * Labels container objects with the string read from their name field, and tries ivName when name
 * yields null.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ejs.container.EJSContainer")
public class EJSContainer implements IClassSpecificNameResolver  {

	public String resolve(IObject object)  {
		String result = null;
		try {
			
			result = MATHelper.resolveValueString(object, "name");
			
			// Fall back to ivName
			if (result == null) {
				// Reached only when name gave null; if ivName also gives null, the label stays
				// null.
				result = MATHelper.resolveValueString(object, "ivName");
			}
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
		return result;
	}
}
