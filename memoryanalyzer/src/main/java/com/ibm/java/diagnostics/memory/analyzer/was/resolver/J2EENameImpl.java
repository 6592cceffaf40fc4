/*
 * Labels J2EE name objects with the label already derived for the object in their ivApplication
 * field.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ejs.csi.J2EENameImpl")
public class J2EENameImpl implements IClassSpecificNameResolver  {

	public String resolve(IObject object) {
		String result = null;
		try {
			IObject app =  (IObject) object.resolveValue("ivApplication");
			// An absent ivApplication gives an empty string, not null, so the label never carries
			// more than the application part.
			result = (app == null) ? "" : app.getClassSpecificName();
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
		return result;
	}
}
