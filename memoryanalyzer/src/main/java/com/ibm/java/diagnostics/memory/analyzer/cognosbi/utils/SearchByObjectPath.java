package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Follows a path of field names from an object and gives the value at its end as text.
 */
public class SearchByObjectPath {
	private ISnapshot snapshot;

	public SearchByObjectPath(ISnapshot snapshot) {
		this.snapshot = snapshot;
	}

	/**
	 * Resolves path[pos], then the rest of the path from the object found. A String at the end
	 * gives its text, another object its display name, a basic value its text; a missing field
	 * anywhere gives defaultValue.
	 */
	public String searchValueBySearchPath(IObject obj, String[] path, int pos, String defaultValue) throws SnapshotException {
		// A pos past the end gives defaultValue, and so does an empty path.
		if (obj == null || pos >= path.length) {
			return defaultValue;
		}
		Object value = obj.resolveValue(path[pos]);
		if (value == null) {
			return defaultValue;
		}
		if (pos < path.length - 1) {
			// A basic value before the last name cannot be followed, so the result is
			// defaultValue.
			return value instanceof IObject ? searchValueBySearchPath((IObject) value, path, pos + 1, defaultValue) : defaultValue;
		}
		if (value instanceof IObject) {
			IObject found = (IObject) value;
			if (MATHelper.isString(found)) {
				return MATHelper.getStringObjectValue(found);
			}
			return snapshot.getObject(found.getObjectId()).getDisplayName();
		}
		// Basic values come back boxed, so this gives text such as "42" or "true".
		return String.valueOf(value);
	}
}
