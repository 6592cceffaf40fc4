/*
 * Takes the object in the _j2eeName field and returns that object's own class-specific name, so
 * the shown text depends on the resolver for the name object's class, and is null when the field
 * is empty.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Resolves a WebModuleMetaDataImpl by its J2EE name.
 */

@Subject("com.ibm.ws.webcontainer.metadata.WebModuleMetaDataImpl")
public class WebModuleMetaDataImpl implements IClassSpecificNameResolver{

	public WebModuleMetaDataImpl() {
	}

	@Override
	public String resolve(IObject object) {
		String result = null;
		try{
			// A missing _j2eeName leaves result null, and no name is shown for the object.
			IObject webModule = (IObject)object.resolveValue("_j2eeName"); //$NON-NLS-1$
			if (webModule != null) {
				result = webModule.getClassSpecificName();
			}
		}catch (SnapshotException e) {
			// On a snapshot read failure result stays null after raiseException returns.
			MATHelper.raiseException(e);
		}
		return result;
	}
}
