/*
 * Supplies the display label for cache objects in a heap snapshot by reusing the label already
 * derived for the object held in their ivName field.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ejs.util.cache.Cache")
public class EJSCache implements IClassSpecificNameResolver  {

	public String resolve(IObject object) {
		String result = null;
		try {
			IObject name =  (IObject) object.resolveValue("ivName");
			// A missing ivName gives an empty string rather than null.
			result = (name == null) ? "" : name.getClassSpecificName();
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
		return result;
	}
}
