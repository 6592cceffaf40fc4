/*
 * Labels header elements as "key: value", taking each part from the registry resolver for the
 * objects in the keyName and bValue fields.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;

@Subject("com.ibm.ws.genericbnf.impl.HeaderElement")
public class HeaderElement implements IClassSpecificNameResolver  {

	public String resolve(IObject object) {
		
		String result = null;

		try {
			IObject keyName = MATHelper.resolveIObject(object, "keyName");
			if (keyName != null) {
				result = ClassSpecificNameResolverRegistry.resolve(keyName);
				// The value is added only when the key gave a label; if the key gives none, null
				// is returned even when bValue is set.
				if (result != null) {
					IObject bValue = MATHelper.resolveIObject(object, "bValue");
					if (bValue != null) {
						// If the registry returns null for bValue, the text reads "key: null".
						result = result + ": " + ClassSpecificNameResolverRegistry.resolve(bValue);
					}
				}
			}
			return result;
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}

		// Reached only when a SnapshotException was caught and raiseException returned.
		return null;
	}
}
