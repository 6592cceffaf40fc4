/*
 * Labels JSP extension class loader objects with the string held in their className field.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.jsp.webcontainerext.JSPExtensionClassLoader")
public class JSPExtensionClassLoader implements IClassSpecificNameResolver  {

	public String resolve(IObject object) {
		
		try {
			return MATHelper.resolveValueString(object, "className");
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}

		// Reached only after a caught SnapshotException once raiseException returns, leaving the
		// label null.
		return null;
	}
}
