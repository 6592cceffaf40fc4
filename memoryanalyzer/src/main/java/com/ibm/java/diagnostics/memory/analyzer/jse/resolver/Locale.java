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
			// Joins language, country and variant with single spaces. A field that is absent
			// or not an object is shown as null.
			result = new StringBuilder(String.valueOf(fieldName(object, "language"))).append(" ")
					.append(fieldName(object, "country")).append(" ")
					.append(fieldName(object, "variant")).toString();
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
		// Still null after a caught SnapshotException.
		return result;
	}

	private static String fieldName(IObject object, String field) throws SnapshotException {
		Object value = object.resolveValue(field);
		return value instanceof IObject ? ((IObject) value).getClassSpecificName() : null;
	}

	
}
