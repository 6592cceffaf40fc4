package com.ibm.java.diagnostics.memory.analyzer.jse.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("java.util.Locale")
public class Locale implements IClassSpecificNameResolver {

	public String resolve(IObject object) {
		String result = null;
		try {
			// Joins language, country and variant with single spaces. Each field is cast and
			// dereferenced directly, so all three must be present.
			result = new StringBuilder(String.valueOf(((IObject) object.resolveValue("language")).getClassSpecificName())).append(" ")
					.append(((IObject) object.resolveValue("country")).getClassSpecificName()).append(" ")
					.append(((IObject) object.resolveValue("variant")).getClassSpecificName()).toString();
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
		// Still null after a caught SnapshotException.
		return result;
	}

	
}
