/*
 * Labels servlet configuration objects with the label already derived for the object in their
 * fileName field.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.webcontainer.servlet.ServletConfigImpl")
public class ServletConfigImpl implements IClassSpecificNameResolver  {

	public String resolve(IObject object) {
		String result = null;
		try {
			IObject filename = (IObject) object.resolveValue("fileName");
			// A missing fileName leaves the label null, not an empty string.
			result =  (filename == null) ? null : filename.getClassSpecificName();
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
		return result;
	}
}
