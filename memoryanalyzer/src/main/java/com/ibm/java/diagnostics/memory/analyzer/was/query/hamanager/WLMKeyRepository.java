/*
 * Pair of object-to-object maps, one for keys and one for reverse lookup.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import java.util.Map;

import org.eclipse.mat.snapshot.model.IObject;

public class WLMKeyRepository {
	public Map<IObject, IObject> Keys;
	public Map<IObject, IObject> ReverseKeys;
}
