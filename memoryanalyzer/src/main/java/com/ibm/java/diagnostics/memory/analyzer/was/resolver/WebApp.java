/*
 * Names a web application object, for either of the two classes in Subjects, as its application
 * name followed by " at " and its context path, both taken from the class-specific names of those
 * field objects.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subjects;
import org.eclipse.mat.snapshot.model.IObject;

@Subjects({"com.ibm.ws.webcontainer.webapp.WebAppImpl", //$NON-NLS-1$
		  "com.ibm.ws.webcontainer.osgi.webapp.WebApp" //$NON-NLS-1$
	})
public class WebApp implements IClassSpecificNameResolver{

	public WebApp() {
	}

	@Override
	public String resolve(IObject object) {
		String result = null;
		try{
			IObject appName = (IObject)object.resolveValue("applicationName"); //$NON-NLS-1$
			if (appName != null) {
				// Built only when applicationName is present; application app with context path
				// /ctx gives "app at /ctx".
				result = appName.getClassSpecificName() + 
					" at " + //$NON-NLS-1$
					((IObject)object.resolveValue("contextPath")).getClassSpecificName(); //$NON-NLS-1$
			}
		}catch (SnapshotException e) {
			// A failed read leaves result null.
			MATHelper.raiseException(e);
		}
		return result;
	}
}
